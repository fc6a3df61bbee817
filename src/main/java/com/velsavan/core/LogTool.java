/*
 * Every level method feeds log. log formats the message, writes it to logcat through Log.println
 * and appends "tag text" to a bounded deque under that deque's lock. shareLog copies the deque
 * under the same lock and sends it through a chooser as ACTION_SEND text.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * SDK log: writes to logcat and keeps the latest lines so that shareLog can hand them on.
 * A message is formatted only when arguments are given, since plain messages may carry JSON with '%'.
 */
public class LogTool {
    private static final String DEFAULT_TAG = "ZEN:";
    /**
     * Cap on kept lines. The oldest line is dropped first, so the deque holds the latest 1000.
     */
    private static final int MAX_KEPT_LINES = 1000;
    private static final Deque<String> keptLines = new ArrayDeque<>();

    public static void v(String tag, String msg, Object... args) {
        log(Log.VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    /**
     * Uses DEFAULT_TAG and is never formatted.
     */
    public static void e(String msg) {
        log(Log.ERROR, DEFAULT_TAG, msg);
    }

    private static void log(int priority, String tag, String msg, Object... args) {
        // A null msg becomes the text "null".
        String text = String.valueOf(msg);
        // i(tag, "50%") is kept as it is, while i(tag, "%s", "50%") gives "50%". A malformed
        // pattern with arguments throws from String.format.
        if (msg != null && args.length > 0) {
            text = String.format(msg, args);
        }
        Log.println(priority, tag, text);
        synchronized (keptLines) {
            // Checked before adding, so the size never exceeds MAX_KEPT_LINES.
            if (keptLines.size() >= MAX_KEPT_LINES) keptLines.removeFirst();
            keptLines.addLast(tag + " " + text);
        }
    }

    /**
     * Opens the system share sheet with the kept log lines as plain text.
     */
    public static void shareLog(Activity activity) {
        StringBuilder builder = new StringBuilder();
        synchronized (keptLines) {
            // Copied under the lock, so concurrent log calls wait rather than change the deque
            // during the loop.
            for (String line : keptLines) builder.append(line).append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        activity.startActivity(Intent.createChooser(intent, "Share log"));
    }
}

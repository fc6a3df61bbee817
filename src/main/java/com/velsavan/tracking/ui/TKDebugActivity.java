/*
 * Builds the debug screen in onCreate from a fixed layout. The event log, the registered events
 * and the once-only keys are read synchronously and shown at once. The user-act events are fetched
 * on the executor and posted back with runOnUiThread. Each once-only key becomes a button whose
 * tap clears that record in the dispatcher and removes the button. Nothing refreshes later: the
 * screen is a snapshot from the moment it was created.
 */
package com.velsavan.tracking.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.tracking.R;
import com.velsavan.core.ZenApp;
import com.velsavan.tracking.manager.TKEventDispatcher;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.debug.TKDebugEventLog;
import com.velsavan.tracking.manager.debug.TKDebugEventLogRecorder;
import com.velsavan.tracking.manager.debug.TKDebugManager;
import com.velsavan.tracking.manager.useract.TKUserActEvent;
import com.velsavan.tracking.manager.useract.TKUserActEventsReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracking debug screen, opened by TKManager.showDebugView: the event log, the registered events,
 * the once-only records (a tap clears one) and the user-act debug events from the server.
 */
public class TKDebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tk_debug);
        TKEventDispatcher dispatcher = TKManager.getInstance().getEventDispatcher();

        StringBuilder log = new StringBuilder();
        // Null when the debug manager was never initialised; the log area is then empty.
        TKDebugEventLogRecorder recorder = TKDebugManager.getInstance().getEventLogRecorder();
        if (recorder != null) {
            // getEventLogs returns a copy, so tracking can go on while this loop runs.
            for (TKDebugEventLog eventLog : recorder.getEventLogs()) {
                log.append('[').append(eventLog.getProvider()).append("] ").append(eventLog.getName())
                        .append(' ').append(eventLog.getStandardParams()).append(' ').append(eventLog.getParams()).append('\n');
            }
        }
        ((TextView) findViewById(R.id.tk_debug_event_log)).setText(log);

        List<String> events = dispatcher.getRegisteredEvents();
        // Uses natural String order, so names that start with an uppercase letter come before
        // lowercase ones.
        Collections.sort(events);
        ((TextView) findViewById(R.id.tk_debug_registered_events)).setText(TextUtils.join("\n", events));

        final LinearLayout records = findViewById(R.id.tk_debug_once_records);
        // The keys are read once; records that change afterwards do not add or remove buttons.
        for (final String key : dispatcher.getOnlyOnceRecords().keySet()) {
            final Button button = new Button(this);
            button.setText(getString(R.string.tk_debug_clear, key));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TKManager.getInstance().getEventDispatcher().clearOnlyOnceRecordForKey(key);
                    // Removing the button keeps the screen in step with the cleared record.
                    records.removeView(button);
                }
            });
            records.addView(button);
        }

        // The reader blocks on HTTP, so it runs on the executor.
        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                TKUserActEventsReader.TKUserActEventsResponse resp = null;
                try {
                    // An exception, an invalid response or a missing event list all lead to the
                    // single "no answer" line.
                    resp = new TKUserActEventsReader(TKDebugActivity.this).loadUserActDebugEvents();
                } catch (Exception e) {
                    // Shown as no answer below.
                }
                // Final so the Runnable posted to the UI thread can read it.
                final List<String> lines = new ArrayList<>();
                if (resp != null && resp.isValid() && resp.events != null) {
                    for (TKUserActEvent event : resp.events) {
                        // Example: event "lvl" at version 2 with adjust and firebase entries shows
                        // "lvl@2 adjust firebase". The provider order is always facebook, adjust,
                        // firebase.
                        lines.add(event.name + "@" + event.version + (event.facebook != null ? " facebook" : "")
                                + (event.adjust != null ? " adjust" : "") + (event.firebase != null ? " firebase" : ""));
                    }
                } else {
                    lines.add(getString(R.string.tk_debug_no_answer));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.tk_debug_user_act_events)).setText(TextUtils.join("\n", lines));
                    }
                });
            }
        });
    }
}

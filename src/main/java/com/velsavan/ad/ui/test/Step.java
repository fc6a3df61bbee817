/*
 * Base of the self-tests. Subclasses do their work in execute and call reportStart and
 * reportResult. run stores the callback and turns a thrown exception into a failed result.
 * reportResult marks the step complete under its own lock, appends to the shared static results,
 * and posts the callback to the main looper. Composite steps chain their children with pickStep,
 * starting each child from the previous child's callback.
 */
package com.velsavan.ad.ui.test;

import android.os.Handler;
import android.os.Looper;

import com.velsavan.ad.common.LogTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One self-test step. run() executes it; the step completes when it reports its result, and the
 * callback hears that once only, on the main thread. Every result is logged and kept in results,
 * which the debug screen shows.
 */
public abstract class Step {
    private static final String TAG = "ZAD:Step";
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread reported.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onComplete(Step s);
    }

    /** One line per reported result, e.g. "PASS admob disable rule: admob is banned". */
    public static final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    private Callback callback;
    /**
     * Guarded by this. The first reportResult sets it and nothing clears it, so running the same
     * instance a second time reports nothing.
     */
    private boolean completed;

    public abstract void execute();

    /**
     * An exception thrown by execute is reported as the step's failure.
     */
    public void run(Callback callback) {
        // Stored before execute, because execute may report synchronously and needs the callback
        // at that point.
        this.callback = callback;
        try {
            execute();
        } catch (Exception e) {
            // The class's simple name labels the failure, giving a line like "FAIL
            // AdPlacementTest: java.lang.IllegalStateException: …".
            reportResult(getClass().getSimpleName(), false, String.valueOf(e));
        }
    }

    protected void reportStart(String name) {
        LogTool.i(TAG, "start: %s", name);
    }

    /**
     * Only the first report counts: a later one, such as a load that succeeds after its timeout
     * failed it, is ignored.
     */
    protected void reportResult(String name, boolean passed, String message) {
        synchronized (this) {
            // Checked and set under one lock, so two threads reporting at once cannot both get
            // past this point.
            if (completed) {
                return;
            }
            completed = true;
        }
        String line = (passed ? "PASS " : "FAIL ") + name + ": " + message;
        LogTool.i(TAG, "%s", line);
        results.add(line);
        if (callback != null) {
            // Posted, so that the step ends its own callback before the next step starts.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(Step.this);
                }
            });
        }
    }

    /**
     * Removes and returns the next step, or null when none is left.
     */
    protected Step pickStep(List<Step> steps) {
        // Mutates steps, so a composite can walk its list only once.
        return steps.isEmpty() ? null : steps.remove(0);
    }
}

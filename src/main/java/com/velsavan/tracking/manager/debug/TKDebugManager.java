/*
 * Holds the process-wide debug state in an eagerly created singleton. The recorder is created on
 * the first initManager call and kept afterwards, so repeated calls keep the same log.
 * getEventLogRecorder returns null until then, so callers must check for null.
 */
package com.velsavan.tracking.manager.debug;

import android.content.Context;

/**
 * Debug support for non-production runs. TKManager.init calls initManager only when not in
 * production; before that there is no event-log recorder.
 */
public class TKDebugManager {
    private static final TKDebugManager instance = new TKDebugManager();
    private TKDebugEventLogRecorder eventLogRecorder;

    public static TKDebugManager getInstance() {
        return instance;
    }

    public synchronized void initManager(Context context) {
        if (eventLogRecorder == null) {
            eventLogRecorder = new TKDebugEventLogRecorder();
        }
    }

    public synchronized TKDebugEventLogRecorder getEventLogRecorder() {
        return eventLogRecorder;
    }
}

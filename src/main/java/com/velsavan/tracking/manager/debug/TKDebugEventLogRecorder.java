/*
 * Collects debug event logs in insertion order behind the object's lock. Readers get a snapshot
 * copy, so they can iterate while tracking keeps adding entries.
 */
package com.velsavan.tracking.manager.debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the debug log of tracked events, in the order they were tracked, for TKDebugActivity.
 */
public class TKDebugEventLogRecorder {
    private final List<TKDebugEventLog> eventLogs = new ArrayList<>();

    public synchronized void addEventLog(TKDebugEventLog eventLog) {
        eventLogs.add(eventLog);
    }

    public synchronized List<TKDebugEventLog> getEventLogs() {
        return new ArrayList<>(eventLogs);
    }
}

package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Adjust SDK, which no registry here serves. It keeps each tracked event in
 * order instead of sending it to Adjust's servers.
 */
public class Adjust {
    private static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    /**
     * Only stores the event in memory; Adjust's SDK sends it on to its servers.
     */
    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<>(trackedEvents);
        }
    }
}

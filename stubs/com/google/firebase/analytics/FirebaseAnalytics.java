package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics, which no registry here serves. It keeps each logged event as
 * "name Bundle[...]" in order.
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Keeps any name as given; Firebase drops events whose names break its rules.
        loggedEvents.add(name + " " + params);
    }

    public List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}

/*
 * One callback takes an event name and its JSON payload; the implementation decides where the
 * event goes.
 */
package com.velsavan.ad.tracking;

import com.google.gson.JsonObject;

/**
 * Where TrackingEvent sends the ad events.
 */
public interface ITrackingProvider {
    void sendEvent(String eventName, JsonObject eventData);
}

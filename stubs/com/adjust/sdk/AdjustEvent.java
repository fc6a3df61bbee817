package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for an Adjust event (the Adjust SDK is not served here): a token, callback parameters
 * and an optional revenue.
 */
public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private String revenue;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    /**
     * Joins amount and currency into one string; Adjust keeps them as separate fields.
     */
    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue + " " + currency;
    }

    @Override
    public String toString() {
        return eventToken + " " + callbackParameters + (revenue == null ? "" : " revenue=" + revenue);
    }
}

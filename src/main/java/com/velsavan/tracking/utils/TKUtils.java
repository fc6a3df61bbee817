/*
 * Holds helpers shared by the providers: the fixed list of standard-event names, and the
 * conversion of JSON params into an Android Bundle for Facebook and Firebase.
 */
package com.velsavan.tracking.utils;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velsavan.tracking.TKConstants;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class TKUtils {

    public static Collection<String> getAllStandardEvents() {
        // Arrays.asList returns a fixed-size list, so add or remove on it throws
        // UnsupportedOperationException. A new list is made on each call.
        return Arrays.asList(
                TKConstants.ZENTRACKING_EVENT_STANDARD_AD_CLICK,
                TKConstants.ZENTRACKING_EVENT_STANDARD_AD_IMPRESSION,
                TKConstants.ZENTRACKING_EVENT_STANDARD_TUTORIAL_BEGIN,
                TKConstants.ZENTRACKING_EVENT_STANDARD_TUTORIAL_COMPLETE,
                TKConstants.ZENTRACKING_EVENT_STANDARD_COMPLETE_REGISTRATION,
                TKConstants.ZENTRACKING_EVENT_STANDARD_PURCHASE,
                TKConstants.ZENTRACKING_EVENT_STANDARD_UNLOCK_ACHIEVEMENT,
                TKConstants.ZENTRACKING_EVENT_STANDARD_LEVEL_ACHIEVED);
    }

    /**
     * Numbers become doubles, booleans stay booleans, and everything else is kept as its text.
     */
    public static Bundle toBundle(JsonObject params) {
        // A null params gives an empty Bundle, never null.
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
            JsonElement value = entry.getValue();
            JsonPrimitive primitive = value.isJsonPrimitive() ? value.getAsJsonPrimitive() : null;
            if (primitive != null && primitive.isNumber()) {
                // Every number becomes a double, so 5 arrives as 5.0, and longs above 2^53 lose
                // precision.
                bundle.putDouble(entry.getKey(), primitive.getAsDouble());
            } else if (primitive != null && primitive.isBoolean()) {
                bundle.putBoolean(entry.getKey(), primitive.getAsBoolean());
            } else {
                // Strings keep their plain text. Objects, arrays and JSON null become JSON text,
                // such as {"x":1} or null.
                bundle.putString(entry.getKey(), primitive != null ? primitive.getAsString() : value.toString());
            }
        }
        return bundle;
    }
}

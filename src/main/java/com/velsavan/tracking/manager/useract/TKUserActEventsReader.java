/*
 * Requests event lists from the tracking server by posting a JSON body with the package name and a
 * fixed SDK version string, plus the user and Adjust identifiers for the normal request. The reply
 * text is parsed as a JSON object, and Gson maps it onto TKUserActEventsResponse. Callers use its
 * isValid check before reading events. Empty replies come back as null.
 */
package com.velsavan.tracking.manager.useract;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.LogTool;
import com.velsavan.core.network.SimpleHTTP;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.manager.internal.TKNetworkUtils;

import java.util.ArrayList;

public class TKUserActEventsReader {

    Context context;
    private static boolean isSent = false;

    public TKUserActEventsReader(Context context) {
        this.context = context;
    }

    private String getUserActEventsUrl() {
        return TKNetworkUtils.getBaseUrl() + "get_user_act_event" ;
    }

    private String getDebugUserActEventsUrl() {
        return TKNetworkUtils.getBaseUrl() + "admin/get_debug_act_event";
    }

    /**
     * Debug variant: posts to the admin endpoint without any user identifiers, so it needs no
     * userId.
     */
    public TKUserActEventsResponse loadUserActDebugEvents() {
        JsonObject postBody = new JsonObject();
        postBody.addProperty("packageName", context.getPackageName());
        postBody.addProperty("sdkVersion", "3.10.6");

        String resp = SimpleHTTP.postJsonToUrl(postBody.toString(), getDebugUserActEventsUrl());
        if (resp == null || resp.length() == 0) {
            LogTool.e("ztk", "Failed to get resp from server: " + getDebugUserActEventsUrl());
            return null;
        }

        // A reply that is not a JSON object makes parsing or getAsJsonObject throw. There is no
        // catch here, so the exception reaches the caller.
        JsonObject jsonObject = new JsonParser().parse(resp).getAsJsonObject();
        return TKUserActEventsResponse.fromJson(jsonObject);
    }

    public TKUserActEventsResponse loadUserActEvents(final String userId) {
        // The request is skipped before any network call and returns null, which the handler
        // treats like a failed request.
        if (userId == null || userId.length() == 0) {
            LogTool.w("ztk", "userId is not ready, skip load userprofile.");
            return null;
        }

        JsonObject postBody = new JsonObject();
        postBody.addProperty("packageName", context.getPackageName());
        postBody.addProperty("userId", userId);
        postBody.addProperty("adjustId", TKRuntimeProperties.getAdjustId());
        postBody.addProperty("sdkVersion", "3.10.6");

        String resp = SimpleHTTP.postJsonToUrl(postBody.toString(), getUserActEventsUrl());
        if (resp == null || resp.length() == 0) {
            LogTool.e("ztk", "Failed to get resp from server: " + getUserActEventsUrl());
            return null;
        }

        JsonObject jsonObject = new JsonParser().parse(resp).getAsJsonObject();
        return TKUserActEventsResponse.fromJson(jsonObject);
    }

    /**
     * Gson fills err_code and events from the JSON keys of the same names; a missing key leaves
     * the field null.
     */
    public static class TKUserActEventsResponse {
        public String err_code;
        public ArrayList<TKUserActEvent> events;

        /**
         * Exact, case-sensitive match: "OK" is valid, while "ok" or a null code is not.
         */
        public boolean isValid() {
            return (err_code != null && err_code.equals("OK"));
        }

        public static TKUserActEventsResponse fromJson(JsonObject jsonObject) {
            Gson gson = new Gson();
            return gson.fromJson(jsonObject, TKUserActEventsResponse.class);
        }

        @Override
        public String toString() {
            return "TKUserProfile{" +
                    "err_code='" + err_code + '\'' +
                    ", events=" + events +
                    '}';
        }
    }
}

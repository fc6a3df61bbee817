/*
 * Exposes the tracking features as static methods that take plain values and JSON text, forwarding
 * to the TKManager singleton and to TKRuntimeProperties for user and device ids. Each track method
 * parses its extra argument with Gson into a JsonObject before forwarding. When parsing fails,
 * TKManager is never called. Any exception, whether from parsing or from the forwarded call, is
 * printed and swallowed, so the caller is never told.
 */
package com.velsavan.tracking.wrapper;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;

public class TKWrapper {
    public static void init(Activity activity, boolean isProduction) {
        TKManager.getInstance().init(activity, isProduction);
    }

    public static void setUserId(String userId) {
        TKRuntimeProperties.setUserId(userId);
    }

    public static String getUserId() {
        return TKRuntimeProperties.getUserId();
    }

    public static String getAdjustId() {
        return TKRuntimeProperties.getAdjustId();
    }

    public static String getGpsAdid() {
        return TKRuntimeProperties.getGpsAdid();
    }

    //打開DEBUG Dialog
    public static void showDebugView() {
        TKManager.getInstance().showDebugView();
    }

    public static void sendUserActEventsByUserId(String userId) {
        TKManager.getInstance().sendUserActEventsByUserId(userId);
    }

    public static void trackStandardPurchase(float value, String currency, String extra) {
        try {
            // extra must be the text of a JSON object, such as {"level":"3"}. Text like [1]
            // parses, but getAsJsonObject then throws, and null or malformed text fails in parse,
            // so no purchase reaches TKManager.
            JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            TKManager.getInstance().trackStandardPurchase(value, currency, jsonObject);
        } catch (Exception e) {
            // Catching Exception here also catches anything that TKManager.trackStandardPurchase
            // throws; it is only printed.
            e.printStackTrace();
        }
    }

    public static void trackStandardLevelAchieved(int value, String extra) {
        try {
            // Follows the same parsing rule as trackStandardPurchase: only JSON object text
            // reaches TKManager, and value is passed through as an int.
            JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            TKManager.getInstance().trackStandardLevelAchieved(value, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackStandardAdImpression(String name, String extra) {
        try {
            // The ad, tutorial and achievement events share this shape: a name plus extra, parsed
            // the same way before forwarding.
            JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            TKManager.getInstance().trackStandardAdImpression(name, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackStandardAdClick(String name, String extra) {
        try {
            JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            TKManager.getInstance().trackStandardAdClick(name, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackStandardTutorialBegin(String name, String extra) {
        try {
            JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            TKManager.getInstance().trackStandardTutorialBegin(name, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackStandardTutorialComplete(String name, String extra) {
        try {
            JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            TKManager.getInstance().trackStandardTutorialComplete(name, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackStandardUnlockAchievement(String name, String extra) {
        try {
            JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            TKManager.getInstance().trackStandardUnlockAchievement(name, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String eventName, String extra) {
        try {
            // The generic event path: eventName is forwarded unchanged, and extra must again be a
            // JSON object.
            JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            TKManager.getInstance().trackEvent(eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackOnlyOnceEvent(String eventName, String extra) {
        try {
            // Differs from trackEvent only in the TKManager method called; nothing in this method
            // limits repeats.
            JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            TKManager.getInstance().trackOnlyOnceEvent(eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

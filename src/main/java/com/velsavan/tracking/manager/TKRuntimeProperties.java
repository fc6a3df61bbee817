/*
 * Holds three process-wide ids (Adjust id, user id and Google Play advertising id) as static
 * strings that start empty. Each setter ignores null, stores the value and posts a matching event
 * on the default EventBus, even when the value is unchanged. TKManager's sender reacts to the user
 * id and Adjust id events by re-running the auto-event check.
 */
package com.velsavan.tracking.manager;

import com.velsavan.core.LogTool;

import org.greenrobot.eventbus.EventBus;

public class TKRuntimeProperties {

    /**
     * Since these start empty and the setters skip null, the getters return an empty string before
     * the first set, never null.
     */
    private static String mAdjustId = "";
    private static String mUserId = "";
    private static String mGpsAdid = "";

    public static class RuntimeAdjustIdUpdated {
        private String adjustId;

        public RuntimeAdjustIdUpdated(String adjustId) {
            this.adjustId = adjustId;
        }
    }

    public static void setAdjustId(String adjustId) {
        if (adjustId == null) return;
        mAdjustId = adjustId;
        LogTool.d("ztk", "adjustId updated: " + adjustId);
        EventBus.getDefault().post(new RuntimeAdjustIdUpdated(adjustId));
    }

    public static String getAdjustId() {
        return mAdjustId == null ? "" : mAdjustId;
    }

    public static class RuntimeUserIdUpdated {
        String userId;

        public RuntimeUserIdUpdated(String userId) {
            this.userId = userId;
        }
    }

    public static void setUserId(String userId) {
        if (userId == null) return;
        mUserId = userId;
        LogTool.d("ztk", "userId updated: " + userId);
        // Posted after the value is stored, so a handler that calls getUserId sees the new id.
        EventBus.getDefault().post(new RuntimeUserIdUpdated(userId));

    }

    public static String getUserId() {
        return mUserId == null ? "" : mUserId;
    }

    public static class RuntimeGpsAdidUpdated {
        String gpsAdid;

        public RuntimeGpsAdidUpdated(String gpsAdid) {
            this.gpsAdid = gpsAdid;
        }
    }

    public static void setGpsAdid(String gpsAdid) {
        if (gpsAdid == null) return;
        mGpsAdid = gpsAdid;
        LogTool.d("ztk", "gpsAdid updated: " + gpsAdid);
        EventBus.getDefault().post(new RuntimeGpsAdidUpdated(gpsAdid));

    }

    public static String getGpsAdid() {
        return mGpsAdid == null ? "" : mGpsAdid;
    }
}

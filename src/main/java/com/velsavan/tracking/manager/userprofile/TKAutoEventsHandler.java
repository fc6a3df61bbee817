/*
 * Avoids sending the same profile twice by remembering the last "userId|adjustId" string it sent.
 * The advertising id is sent but is not part of that key, so a change of only that id sends
 * nothing. The remembered value is a plain field with no lock.
 */
package com.velsavan.tracking.manager.userprofile;

import android.content.Context;

import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.utils.JsonObjectBuilder;

/**
 * Sends the user profile (user id, Adjust id, advertising id) as the auto event
 * "ztk_user_profile". TKManager runs the check at init and whenever the user id or the Adjust id
 * changes; a profile already sent is not sent again. Runs on the dispatch thread.
 */
public class TKAutoEventsHandler {
    public static final String AUTO_EVENT_USER_PROFILE = "ztk_user_profile";
    private String sentProfile;

    public TKAutoEventsHandler(Context context) {
    }

    public void checkAndSendAutoEvents() {
        String userId = TKRuntimeProperties.getUserId();
        String adjustId = TKRuntimeProperties.getAdjustId();
        // Example: user "u1" with no Adjust id gives "u1|null"; once the Adjust id becomes "a9",
        // the key is "u1|a9", which differs, so the profile is sent again.
        String profile = userId + "|" + adjustId;
        if (profile.equals(sentProfile)) {
            return;
        }
        // Stored before sending, so a failed trackEvent still counts as sent and is not retried by
        // the next check.
        sentProfile = profile;
        TKManager.getInstance().getEventDispatcher().trackEvent(AUTO_EVENT_USER_PROFILE, new JsonObjectBuilder()
                .addKeyValue("userId", userId)
                .addKeyValue("adjustId", adjustId)
                .addKeyValue("gpsAdid", TKRuntimeProperties.getGpsAdid())
                .build());
    }
}

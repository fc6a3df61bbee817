/*
 * Fetches a user's pending events from the server on a background executor and hands each one to
 * the tracking dispatcher. The call returns at once; the loading, checks and dispatch all run
 * later inside the submitted task.
 */
package com.velsavan.tracking.manager.useract;

import android.content.Context;

import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.tracking.manager.TKManager;

public class TKUserActEventsHandler {

    private Context context;
    public TKUserActEventsHandler(Context context) {
        this.context = context;
    }

    public void checkAndSendUserActEvents(final String userId) {
        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                // A reader is built per run. It returns null when userId is null or empty or the
                // HTTP reply is empty, which ends the task with an error log.
                TKUserActEventsReader reader = new TKUserActEventsReader(context);
                TKUserActEventsReader.TKUserActEventsResponse resp = reader.loadUserActEvents(userId);
                if (resp == null) {
                    LogTool.e("ztk", "checkAndSendUserActEvents, Failed to get response from server for user act events.");
                    return;
                }

                if (!resp.isValid() || resp.events == null) {
                    LogTool.e("ztk", "checkAndSendUserActEvents, server returned invalid response." + resp.toString());
                    return;
                }

                for (TKUserActEvent evt : resp.events) {
                    TKManager.getInstance().getEventDispatcher().trackUserActEvent(evt);
                }

                LogTool.d("ztk", "checkAndSendUserActEvents, sent " + resp.events.size() + " events");
            }
        });
    }
}

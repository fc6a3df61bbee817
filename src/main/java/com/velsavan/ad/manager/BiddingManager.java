/*
 * Holds one bid group per placement in a process-wide singleton, keyed "<adType>:<slot>". It runs
 * a bidding round over the groups at most once per AdConstant.AD_BID_INTERVAL milliseconds. Calls
 * to runBiddingRound with no groups, or sooner than the interval after the previous round, return
 * without doing anything. A round asks each group whose placement is enabled to cache.
 */
package com.velsavan.ad.manager;

import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.BidInstanceGroup;
import com.velsavan.ad.model.bo.Placement;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BiddingManager {

    private static final BiddingManager instance = new BiddingManager();
    private final String logTag = "ZAD:BiddingManager";

    private HashMap<String, BidInstanceGroup> groups;

    /**
     * Starts at 0, so the first call with groups runs a round at once.
     */
    private long lastRoundTime;

    private BiddingManager() {
        groups = new HashMap<>();
        lastRoundTime = 0;
    }

    public static BiddingManager getInstance() {
        return instance;
    }

    public void registerInstanceGroup(BidInstanceGroup bidInstanceGroup) {
        if (bidInstanceGroup == null) {
            LogTool.e(logTag, "AdBiddingManager, registerInstanceGroup: failed because invalid bidInstanceGroup");
            return;
        }

        Placement placement = bidInstanceGroup.getPlacement();
        // A second group for the same type and slot replaces the first.
        groups.put(placement.getAdType() + ":" + placement.getSlot(), bidInstanceGroup);
    }

    public void runBiddingRound() {

        if (groups.isEmpty()) {
            return;
        }

        // Example: a call 45000 ms after the last round returns here whenever the interval is
        // longer than 45000 ms.
        if (Calendar.getInstance().getTimeInMillis() - lastRoundTime < AdConstant.AD_BID_INTERVAL) {
            return;
        }

        LogTool.i(logTag, "AdBiddingManager, checkCacheWithTimer, start a new round of bidding. " + groups.size() + " groups registered.");

        for (Map.Entry<String, BidInstanceGroup> entry : groups.entrySet()) {

            // Groups with disabled placements stay registered and take part again once their
            // placement is enabled.
            if (entry.getValue() != null && entry.getValue().getPlacement().isEnabled()) {
                entry.getValue().cache();
            } else {
                LogTool.e(logTag, "AdBiddingManager, checkCacheWithTimer, skip invalid BidInstanceGroup or placement is disabled");
            }

        }

        // Taken after the loop, so the interval counts from the end of the round. It is set even
        // when every group was skipped.
        lastRoundTime = Calendar.getInstance().getTimeInMillis();

    }
}

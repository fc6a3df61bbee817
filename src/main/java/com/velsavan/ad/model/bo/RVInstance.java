/*
 * Rewarded-video ad instance that tracks whether the reward was granted for the current showing.
 * show() clears the flag, onAdRewarded() passes on only the first reward and then sets the flag,
 * and onAdClosed() can grant the reward itself once enough seconds have passed since the last
 * show. When the instance is cached, it joins the rewarded video manager's cache queue if that
 * manager exists.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public abstract class RVInstance extends AdInstance {

    boolean isGivenReward;

    public RVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isExpired();
    }

    @Override
    protected void checkAndCacheImpl() {
        if (AdManager.getInstance().getRewardedVideoManager() != null) {
            AdManager.getInstance().getRewardedVideoManager().addToCacheQueue(this);
        }
    }

    @Override
    public boolean isRewarded() {
        return isGivenReward;
    }

    @Override
    public boolean show() {
        // Reset before showing so that a reward from an earlier showing does not count for this
        // one.
        isGivenReward = false;
        return super.show();
    }

    @Override
    public void onAdRewarded() {
        // Blocks a second reward in one showing, such as a partner callback followed by the
        // close-time fallback.
        if (isGivenReward) {
            return;
        }
        super.onAdRewarded();
        isGivenReward = true;
    }

    @Override
    public void onAdClosed() {
        // 当 adunit 不会发送 rewarded callback 时，在这里 hack 一下
        if (adunit.autoRewardAfterSeconds > 0 && getSecondsToLastShow() > adunit.autoRewardAfterSeconds) {
            // Runs before super.onAdClosed(), so the reward is passed on ahead of the close event,
            // and the guard in onAdRewarded keeps it to a single reward.
            onAdRewarded();
        }

        super.onAdClosed();
    }

    // Tracking
    @Override
    public String getAdType() {
        return "rewardedVideo";
    }
}

/*
 * Banner instance that subclasses show and hide, using the activity and offset set through the
 * setters. A load starts directly, without a queue or a partner-readiness check.
 */
package com.velsavan.ad.model.bo;

import android.app.Activity;

import com.velsavan.ad.message.ActivityResumedMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;

/**
 * Banner instance shown in an activity at an offset. It loads directly, and stays open when an
 * activity resumes.
 */
public abstract class BannerInstanceV2 extends AdInstance {
    /**
     * Filled through the setters and read by subclasses.
     */
    protected Activity activity;
    protected int showOffset;

    public BannerInstanceV2(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    @Override
    public String getAdType() {
        return "banner";
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isExpired();
    }

    @Override
    protected void checkAndCacheImpl() {
        cache();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setShowOffset(int showOffset) {
        this.showOffset = showOffset;
    }

    /**
     * Returns BannerInstance's shared height, in dp, as a float.
     */
    public float getBannerHeight() {
        return BannerInstance.getAdSizeBannerHeight();
    }

    public abstract void hide();

    @Override
    public void onActivityResumed(ActivityResumedMessage message) {
    }
}

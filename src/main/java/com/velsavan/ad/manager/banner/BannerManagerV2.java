/*
 * Shows one banner slot through a "banner" Placement built from the "default" entry of the banner2
 * config. showBanner records the request and shows the placement's top instance; when none is
 * ready, it asks the placement to load, and onAdInstanceAdded displays the result later. While the
 * banner is shown, each added instance can replace the current one. hideBanner hides the current
 * instance, unsubscribes from EventBus and clears state; an ActivityDestroyedMessage for the
 * current activity also calls it. Banner listeners hear a new height on each show or swap and 0 on
 * hide.
 */
package com.velsavan.ad.manager.banner;

import android.app.Activity;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.message.ActivityDestroyedMessage;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.BannerInstanceV2;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerManagerV2 implements BannerController, Placement.Listener {

    /**
     * Null until init finds a "default" entry and Placement.create returns a placement; showBanner
     * and cache then do nothing.
     */
    private Placement placement;
    /**
     * Captured by showBanner and reused for instances swapped in by onAdInstanceAdded; cleared by
     * hideBanner.
     */
    private Activity currentActivity;
    /**
     * Means a banner was requested, not that one is visible. It can be true while the placement is
     * still loading, whereas isShowing depends on currentBanner.
     */
    private boolean shown = false;
    private boolean fullWidth = false;
    AdBannerManager bannerManager;
    /**
     * Kept so that instances shown later by onAdInstanceAdded use the same offset as the original
     * request.
     */
    private int showOffset = 0;

    @Override
    public void init(AdBannerManager bannerManager) {
        this.bannerManager = bannerManager;
        Map<String, AdPlacement> map = AdConfigManager.getInstance().getBanner2Map();
        if (!map.containsKey("default")) {
            LogTool.e("ZAD:BannerV2 ->", "BannerManagerV2 init failed, invalid banner2 config");
            return;
        }

        fullWidth = AdConfigManager.getInstance().isBannerFullWidth();
        this.placement = Placement.create("banner", map.get("default"));
        if (this.placement != null) {
            this.placement.addListener(this);
        }
        LogTool.e("ZAD:BannerV2 ->", "BannerManagerV2 inited.");
    }

    /**
     * Returns an empty list when there is no manager, so callers can loop without a null check.
     */
    private List<AdBannerListener> getListeners() {
        if(bannerManager == null) {
            return new ArrayList<>();
        }
        return bannerManager.getAdBannerListeners();
    }

    private boolean isManagerEnabled() {
        return bannerManager != null && bannerManager.isEnabled();
    }

    @Override
    public Placement getPlacement() {
        return placement;
    }

    @Override
    public boolean isFullWidth() {
        return fullWidth;
    }

    @Override
    public void cache() {
        if (!isManagerEnabled()) {
            return;
        }

        if (!isShown()) {
            return;
        }

        if (placement == null) {
            return;
        }

        if (currentBanner != null && currentBanner.isMediationInstance()) {
            return;
        }

        placement.cache();
        LogTool.e("ZAD:BannerV2 ->", getAdInfo());
    }

    /**
     * The instance actually displayed; null while nothing is on screen, even if shown is true.
     */
    BannerInstanceV2 currentBanner;

    @Override
    public void showBanner(int offset, Activity activity) {
        LogTool.e("ZAD:BannerV2 ->", "showBanner with: " + offset + " : " + activity);
        if (placement == null) {
            LogTool.e("ZAD:BannerV2 ->", "showBanner failed, invalid placement");
            return;
        }

        // A second call while shown is ignored even with a different offset or activity;
        // hideBanner must run first.
        if (isShown()) {
            LogTool.e("ZAD:BannerV2 ->", "showBanner failed, banner is already shown.");
            return;
        }

        // Set before the lookup, so that an instance loaded later is displayed by
        // onAdInstanceAdded.
        shown = true;
        showOffset = offset;
        currentActivity = activity;
        if (activity == null) {
            // A null activity falls back to the one held by AdManager.
            currentActivity = AdManager.getInstance().getActivity();
        }

        // Subscribed before any instance is found, so a banner shown later through
        // onAdInstanceAdded is also hidden when its activity is destroyed.
        try {
            if(!EventBus.getDefault().isRegistered(this)) {
                LogTool.e("ZAD:BannerV2 ->", "registered subscriber for ActivityDestroyedMessage");
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            LogTool.e("ZAD:BannerV2 ->", e.toString());
        }

        BannerInstanceV2 instance = (BannerInstanceV2) placement.getTopAdInstance();
        if (instance == null) {
            // With nothing ready, this requests a load without waiting for the load interval; the
            // banner appears when onAdInstanceAdded fires.
            placement.cacheWithoutLoadInterval();
            return;
        }

        currentBanner = instance;
        currentBanner.setActivity(currentActivity);
        currentBanner.setShowOffset(offset);
        currentBanner.show();

        LogTool.i("ZAD:BannerV2 ->", "showBanner: offset %d, height: %f, getBannerHeight():%f getBannerHeightInPixels: %f", offset, currentBanner.getBannerHeight(), AdManager.getInstance().getBannerHeight(), AdManager.getInstance().getBannerHeightInPixels() );

        for ( AdBannerListener l : getListeners() ) {
            // The height is truncated to int, so 50.6 is reported as 50.
            l.onAdHeightChanged((int)currentBanner.getBannerHeight());
        }
    }

    @Override
    public void hideBanner() {
        LogTool.e("ZAD:BannerV2 ->", "hideBanner, isShown:" + shown);
        // Cleared before the null check, so a pending load will not display a banner after a hide.
        shown = false;

        if (currentBanner == null) {
            LogTool.e("ZAD:BannerV2 ->", "hideBanner failed, self.currentBanner is empty (no banner was shown now.)");
            return;
        }

        currentBanner.hide();

        try {
            if(EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            LogTool.e("ZAD:BannerV2 ->", e.toString());
        }

        for ( AdBannerListener l : getListeners() ) {
            l.onAdHeightChanged(0);
        }

        LogTool.e("ZAD:BannerV2 ->", "hideBanner finished, currentActivity = " + currentActivity + " currentBanner = " + currentBanner);
        currentActivity = null;
        currentBanner = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityDestroyed(ActivityDestroyedMessage message) {
        LogTool.e("ZAD:BannerV2 ->", "onActivityDestroyed : " + message);
        // Compares by identity, so only the activity this banner was shown in triggers a hide.
        if (message.getActivity() == currentActivity) {
            LogTool.e("ZAD:BannerV2 ->", "activity: " + message.getActivity().getClass().getName() + " destroyed.");
            hideBanner();
        }
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public boolean isShowing() {
        return currentBanner != null;
    }

    @Override
    public float getBannerHeight() {
        // The height comes from the manager's ad size, not from the displayed instance, and is 0
        // whenever no banner is requested.
        if (isShown() && bannerManager != null) {
            return bannerManager.getBannerAdSizeHeight();
        }

        return 0;
    }

    @Override
    public String getAdInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("\nBanner : shown = " + shown + " isEnabled: " + isManagerEnabled());
        builder.append(placement.getAdInfo());
        if (currentBanner != null) {
            builder.append("\nCurrentBanner:");
            builder.append(currentBanner.adunit.partner);
            builder.append(" : ");
            builder.append(currentBanner.adunit.id);
            builder.append(" , ecpm : ");
            builder.append(currentBanner.adunit.ecpm);
        }
        return builder.toString();
    }

    @Override
    public void onAdInstanceRemoved(Placement placement) {

    }

    @Override
    public void onAdInstanceAdded(Placement placement, AdInstance instance) {
        // Loads that finish after hideBanner or before any showBanner are ignored.
        if (!isShown()) {
            LogTool.e("ZAD:BannerV2 ->", "onAdInstanceAdded, do nothing with isShown() == false");
            return;
        }

        BannerInstanceV2 bannerInstance = null;
        if (currentBanner != null) {
            // Passes the current unit's ecpm to the placement lookup; if that returns the banner
            // already displayed, nothing changes.
            bannerInstance = (BannerInstanceV2) this.placement.getTopAdInstance(currentBanner.adunit.ecpm);
            if (bannerInstance == currentBanner) {
                LogTool.e("ZAD:BannerV2 ->", "onAdInstanceAdded, do nothing because top ad instance is current showing.");
                return;
            }

        } else {
            bannerInstance = (BannerInstanceV2) this.placement.getTopAdInstance();
        }

        if (bannerInstance == null) {
            LogTool.e("ZAD:BannerV2 ->", "onAdInstanceAdded, failed to get top ad instance from placement: " + this.placement);
            return;
        }

        if (currentBanner != null) {
            // The old instance is hidden first, so only one instance stays displayed.
            currentBanner.hide();
        }

        currentBanner = bannerInstance;

        // Uses the activity and offset recorded by showBanner, since this callback has neither.
        currentBanner.setActivity(currentActivity);
        currentBanner.setShowOffset(this.showOffset);
        currentBanner.show();

        LogTool.i("ZAD:BannerV2 ->", "showBanner(onAdInstanceAdded): offset %d, height: %f, getBannerHeight():%f getBannerHeightInPixels: %f", showOffset, currentBanner.getBannerHeight(), AdManager.getInstance().getBannerHeight(), AdManager.getInstance().getBannerHeightInPixels() );

        for ( AdBannerListener l : getListeners() ) {
            l.onAdHeightChanged((int)currentBanner.getBannerHeight());
        }
    }
}

/*
 * Builds the ad instances for one adunit group of a placement and acts as their listener. The
 * constructor creates one instance per adunit according to the placement's ad type, keeps the
 * non-bidding ones in adInstanceList and registers the bidding ones with the placement's bid
 * instance group. cache() starts every eligible instance at once through checkAndCache, without
 * waiting for any result. A load success adds the instance to the placement and an open failure
 * removes it; open, open-failed, rewarded, clicked and closed events are reposted on EventBus, and
 * a close starts a fresh placement cache.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.message.AdInstanceEvents.AdClickedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdClosedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenFailedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdRewardedEvent;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.AdInstanceCreator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdInstanceGroup implements AdInstanceListener {

    private static final String TAG = "ZAD:AdInstanceGroup ->";
    protected String name;
    /**
     * Holds only non-bidding instances; bidding instances are loaded through the placement's bid
     * group instead.
     */
    protected List<AdInstance> adInstanceList = new ArrayList<>();
    public AdunitGroup adunitGroup;
    private Placement placement;

    protected AdInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        this.placement = placement;
        // With a null group, name and adunitGroup stay null and the list stays empty.
        if (adunitGroup == null) {
            return;
        }
        name = adunitGroup.name;
        this.adunitGroup = adunitGroup;

        for (Adunit adunit : adunitGroup.adunits) {
            AdInstance adInstance = createAdInstanceBy(placement.getAdType(), adunit);
            // An adunit whose instance cannot be created, such as one for an unsupported ad type,
            // is logged and skipped rather than failing the whole group.
            if (adInstance == null) {
                LogTool.e(TAG, "AdInstanceGroup, Failed to create ad instance by adunit: " + adunit.partner + ":" + adunit.id);
                continue;
            }

            // Links the instance back to this group so that getParentPlacement and its adunitGroup
            // resolve here.
            adInstance.initWithAdInstanceGroup(this);

            // Bidding units go to the placement-wide bid group and never enter adInstanceList, so
            // cache() here never loads them.
            if (adunit.isBidding) {
                // Register ad instance to placement
                getPlacement().getAdBidInstanceGroup().registerBidInstance(adInstance);
                LogTool.e(TAG, "AdInstanceGroup, register bidding instance on ad unit: " + adunit.partner + ":" + adunit.id + " to placement.getAdBidInstanceGroup()");
            } else {
                adInstanceList.add(adInstance);
            }
        }
    }

    public Placement getPlacement() {
        return placement;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for a null group, and for a non-bidding group without adunits. The bidding flag
     * is checked first, so a bidding group goes to BidInstanceGroup even when it has no adunits.
     */
    public static AdInstanceGroup create(Placement placement, AdunitGroup adunitGroup) {
        if (adunitGroup == null) {
            return null;
        }

        if (adunitGroup.isBiddingGroup) {
            return BidInstanceGroup.create(placement, adunitGroup);
        }

        AdInstanceGroup group = null;
        if (adunitGroup.adunits != null && !adunitGroup.adunits.isEmpty()) {
            if (adunitGroup.isSequentialCache) {
                group = new AdInstanceGroupSequential(placement, adunitGroup);
            } else {
                group = new AdInstanceGroup(placement, adunitGroup);
            }
        }

        return group;
    }

    /**
     * Maps the placement ad type to a creator call; banner is the only type created without the
     * adunitGroup, and any other type yields null.
     */
    protected AdInstance createAdInstanceBy(String type, Adunit adunit) {
        if ("appOpen".equals(type)) {
            return AdInstanceCreator.createAppOpen(adunit, this, adunitGroup);
        }

        if ("interstitial".equals(type)) {
            return AdInstanceCreator.createInterstitial(adunit, this, adunitGroup);
        }

        if ("rewardedVideo".equals(type)) {
            return AdInstanceCreator.createRewardedVideo(adunit, this, adunitGroup);
        }

        if ("banner".equals(type)) {
            return AdInstanceCreator.createBannerV2(adunit, this);
        }

        LogTool.e(TAG, "Failed to createAdInstanceBy: " + adunit.partner + ":" + adunit.id);
        return null;
    }

    /**
     * 调用该方法会从头开始缓存该 AdInstanceGroup。
     */
    public void cache() {
        // Reads adunitGroup.name, so this needs a group that was built with a non-null
        // adunitGroup.
        String msg = "AdInstanceGroup " + placement.getAdType() + ", " + placement.getSlot() + ", " + adunitGroup.name + " start cache...";
        LogTool.i(TAG, msg + ",    isSequentialCache : " + adunitGroup.isSequentialCache);

        if (adInstanceList == null || adInstanceList.isEmpty()) {
            return;
        }

        cacheAllInstance();
    }

    protected void cacheAllInstance() {
        // Every checkAndCache is issued without waiting for a result, and its AdError return is
        // discarded, so failures surface only through the listener callbacks.
        for (AdInstance adInstance : adInstanceList) {
            // Instances the placement rejects or already holds in its cache are skipped.
            if (!getPlacement().checkAdInstanceCacheable(adInstance)) {
                LogTool.e("ZAD:", "checkAdInstanceCacheable failed, skip adinstance: " + adInstance.adunit.partner + " : " + adInstance.adunit.id);
                continue;
            }

            if (getPlacement().hasCachedAdInstance(adInstance)) {
                LogTool.e("ZAD:", "hasCachedAdInstance, skip adinstance: " + adInstance.adunit.partner + " : " + adInstance.adunit.id);
                continue;
            }

            adInstance.checkAndCache();
        }
    }

    @Override
    public void onAdLoadSucceed(AdInstance instance) {
        placement.addAdInstance(instance);
    }

    @Override
    public void onAdLoadFailed(AdInstance instance, AdError error) {
        LogTool.d(TAG, "onAdLoadFailed: slot-group: %s:%s - instance: %s:%s errorMessage: %s", placement.getSlot(), getName(), instance.adunit.partner, instance.adunit.id, error.getErrorMessage());
    }

    @Override
    public void onAdOpened(AdInstance instance) {
        LogTool.i(TAG, placement.getAdType() + " onAdOpened : " + instance);
        EventBus.getDefault().post(new AdOpenedEvent(instance, this));
    }

    @Override
    public void onAdOpenFailed(AdInstance instance, String error) {
        LogTool.i(TAG, placement.getAdType() + " onAdOpenFailed : " + instance + ", error : " + error);
        EventBus.getDefault().post(new AdOpenFailedEvent(instance, this, error));

        // Removal happens after the event is posted, so subscribers still see the instance in the
        // placement.
        placement.removeInstance(instance);
    }

    @Override
    public void onAdRewarded(AdInstance instance) {
        LogTool.i(TAG, placement.getAdType() + " onAdRewarded : " + instance);
        EventBus.getDefault().post(new AdRewardedEvent(instance, this));
    }

    @Override
    public void onAdClicked(AdInstance instance) {
        LogTool.i(TAG, placement.getAdType() + " onAdClicked : " + instance);
        EventBus.getDefault().post(new AdClickedEvent(instance, this));
    }

    @Override
    public void onAdClosed(AdInstance instance) {
        LogTool.i(TAG, placement.getAdType() + " onAdClosed : " + instance);
        EventBus.getDefault().post(new AdClosedEvent(instance, this));
        // start a new cache without waiting for the load interval
        placement.cacheWithoutLoadInterval();
    }

    public String getDebugTitle() {
        // Example: a parallel group named groupA with two cached ads gives "groupA - P - 2
        // loaded". Sequential is checked before bidding when choosing the letter.
        String loadType = isSequentialGroup() ? "S"
                : isBiddingGroup() ? "B"
                : "P";
        return String.format("%s - %s - %d loaded", this.getName(),
                loadType,
                getPlacement().getCachedCount());
    }

    protected boolean isBiddingGroup() {
        return false;
    }

    protected boolean isSequentialGroup() {
        return false;
    }
}

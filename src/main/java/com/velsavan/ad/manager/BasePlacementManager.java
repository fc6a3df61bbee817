/*
 * Base for the managers of one ad type, each owning that type's placements by slot, loading their
 * ads and showing them. initWithConfig builds the placements once from config and applies enabled
 * flags stored in the "zad_local_setting" preferences. It then starts caching and registers on
 * EventBus, after which ad events drive listener callbacks and tracking. show takes an ad from the
 * requested placement, then its alternate, then the default placement. It records slot,
 * customParams and currentInstance so that later open, close, reward and click events are reported
 * against that call. hasAd and getTopInstance use the same fallback order.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.message.AdInstanceEvents.AdClickedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdClosedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenFailedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdRewardedEvent;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.tracking.TrackingEvent;
import com.velsavan.core.LogTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePlacementManager {

    /**
     * Makes initWithConfig run only once per manager.
     */
    protected boolean initialized = false;
    /**
     * Switch for the whole ad type, read from the preference named by getAdType() and defaulting
     * to false. While it is false, cache and checkCacheWithTimer do nothing.
     */
    protected boolean enabled = false;

    /**
     * Notified in insertion order; a listener added twice is called twice.
     */
    protected List<AdListener> listeners = new ArrayList<>();

    /**
     * Keyed by the config map key, which show, hasAd and the alternate lookups treat as the slot
     * name.
     */
    protected Map<String, Placement> placementMap = new HashMap<>();
    /**
     * Last placement marked default during init. It is forced enabled and serves as the final
     * fallback.
     */
    protected Placement defaultPlacement;

    private SharedPreferences preferences;

    /**
     * Slot of the most recent show call. Event handlers report this rather than anything from the
     * event, so events from an earlier ad that arrive after a newer show carry the newer slot.
     */
    protected String slot = "";
    protected String customParams = "";
    protected AdInstance currentInstance;

    /**
     * Instances waiting for their partner to be ready. A ConcurrentSkipListSet without a
     * comparator needs Comparable elements, and instances that compare equal are stored once.
     */
    protected ConcurrentSkipListSet<AdInstance> cacheQueue = new ConcurrentSkipListSet<>();

    public abstract String getAdType();

    /**
     * Calls getAdType() before the subclass constructor body runs, so getAdType must not depend on
     * subclass fields.
     */
    protected BasePlacementManager(Activity context) {
        preferences = context.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
        enabled = preferences.getBoolean(getAdType(), false);
    }

    /**
     * Later calls return at once, even with a different placement map.
     */
    public synchronized void initWithConfig(Activity context, Map<String, AdPlacement> allPlacements) {

        if (initialized) {
            return;
        }

        initialized = true;

        // Initialize placements
        for (Map.Entry<String, AdPlacement> entry : allPlacements.entrySet()) {
            AdPlacement placementDto = entry.getValue();
            Placement placement = Placement.create(getAdType(), placementDto);

            // Entries that Placement.create rejects are logged and left out of placementMap.
            if (placement == null) {
                LogTool.e("ZAD:PlacementManager ->", String.format("Failed to create %s Placement from config entry: %s", getAdType(), entry.getKey()));
                continue;
            }

            // Per-placement flags are stored under "<adType>_<slot>", e.g. "appOpen_main", and
            // default to false. setPlacementEnabled writes this key.
            boolean placementEnabled = preferences.getBoolean(placement.getAdType() + "_" + placement.getSlot(), false);
            placement.setEnabled(placementEnabled);

            // Stored under the config key, while the flag above was read with placement.getSlot().
            // setPlacementEnabled uses its slot argument for both, so the two agree only when the
            // config key equals the slot.
            placementMap.put(entry.getKey(), placement);

            // Overrides any stored flag, since the default placement is always enabled. If several
            // entries are default, the last one in the map's iteration order wins.
            if (placement.isDefault()) {
                defaultPlacement = placement;
                placement.setEnabled(true);
            }
        }

        // Does nothing while the ad type is disabled; setEnabled(true) does not call it.
        cache();

        LogTool.i("ZAD:PlacementManager ->", "Init with config : " + getAdType() + ", register event bus start.");
        // EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogTool.i("ZAD:PlacementManager ->", "Init with config : " + getAdType() + ", register event bus end.");
    }

    // Whether the placement for the given slot exists and is enabled.
    public synchronized boolean isPlacementEnabled(String slot) {
        if (placementMap.get(slot) != null)
            return placementMap.get(slot).isEnabled();

        return false;
    }

    /**
     * Flags of default placements can't be changed here. An unknown slot is only logged. The flag
     * is kept in the preferences for the next launch.
     */
    public synchronized void setPlacementEnabled(String slot, boolean placementEnabled) {
        Placement placement = placementMap.get(slot);
        if (placement != null) {
            if(placement.isDefault()){
                return;
            }
            if (placementEnabled != placement.isEnabled()) {
                placement.setEnabled(placementEnabled);
                // Same key that initWithConfig reads on the next launch.
                preferences.edit().putBoolean(placement.getAdType() + "_" + slot, placementEnabled).commit();
                LogTool.i("ZAD:PlacementManager ->", "setPlacementEnabled: " + slot + " enabled: " + placementEnabled);
            }else{
                LogTool.i("ZAD:PlacementManager ->", "setPlacementEnabled: " + slot + " skipped.");
            }
        } else {
            LogTool.e("ZAD:PlacementManager ->", "setPlacementEnabled: %s is not exist.", slot);
        }
    }

    public Placement getPlacement(String slot) {
        return placementMap.get(slot);
    }

    public List<Placement> getPlacementsArray() {
        // A copy, so callers can change the list without touching placementMap. Order follows
        // HashMap iteration and is not fixed.
        return new ArrayList<>(placementMap.values());
    }

    public void addToCacheQueue(AdInstance instance) {
        cacheQueue.add(instance);
    }

    // clear all cached ads
    public void clearCachedAds() {
        // Clears every placement, enabled or not, unlike resetPlacementCacheTime and cache, which
        // touch only enabled ones.
        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            Placement placement = entry.getValue();
            if (placement != null)
                placement.clearCachedAds();
        }
    }

    // resets the cache timers of all enabled placements
    public void resetPlacementCacheTime() {
        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            Placement placement = entry.getValue();
            if (placement != null && placement.isEnabled())
                placement.resetCacheTime();
        }
    }

    // Whether this ad type is enabled (initially read from shared preferences)
    public synchronized boolean isEnabled() {
        return enabled;
    }

    // Sets a value in shared preferences indicating whether this ad type is enabled
    public synchronized void setEnabled(boolean enabled) {
        // When the value is unchanged, nothing is written and the caches are left alone.
        if (this.enabled == enabled)
            return;

        SharedPreferences.Editor editor = preferences.edit();
        this.enabled = enabled;

        editor.putBoolean(getAdType(), enabled);
        editor.commit();

        // Disabling drops cached ads. Enabling only resets the enabled placements' cache timers
        // and does not start loading itself.
        if (enabled == false)
            clearCachedAds();
        else
            resetPlacementCacheTime();

        LogTool.i("ZAD:PlacementManager ->", "setAdType:" + getAdType() + (enabled ? "enabled" : "disabled"));
    }

    public void addAdListener(AdListener listener) {
        listeners.add(listener);
    }

    public void removeAdListener(AdListener listener) {
        listeners.remove(listener);
    }

    /**
     * Example: slot "a" is enabled with no ad, its alternate "b" is disabled, and the default has
     * an ad, so the result is true. A missing or disabled slot returns false even when the default
     * has an ad.
     */
    public synchronized boolean hasAd(String slot) {
        Placement placement = placementMap.get(slot);
        if (placement != null && placement.isEnabled()) {
            Placement alternatePlacement = placementMap.get(placement.getAlternate());

            return placement.hasAd() ||
                    (alternatePlacement != null && alternatePlacement.isEnabled() && alternatePlacement.hasAd())
                    || (defaultPlacement != null && defaultPlacement.hasAd());
        }

        LogTool.e("ZAD:PlacementManager ->", "no valid placement is found by type:" + getAdType() + " slot:" + slot + " or placement is not enabled.");
        return false;
    }

    /**
     * Gives 0 for a missing or disabled slot and when no instance is found, so 0 cannot be told
     * apart from a real zero eCPM.
     */
    public float getEcpm(String slot) {
        AdInstance topInstance = getTopInstance(slot);
        if (topInstance == null)
            return 0;

        return topInstance.getEcpm();
    }

    AdInstance getTopInstance(String slot) {
        Placement placement = placementMap.get(slot);
        if (placement == null) {
            LogTool.e("ZAD:", "getTopInstance, failed, " + slot + " does not exist.");
            return null;
        }

        if (!placement.isEnabled()) {
            LogTool.e("ZAD:", "getTopInstance, failed, placement " + slot + " is not enabled. use setPlacementEnabled to set it enable.");
            return null;
        }

        // Same order as show: own placement, then the enabled alternate, then the default.
        AdInstance topInstance = placement.getTopAdInstance();

        if (topInstance == null) {

            Placement alternatePlacement = placementMap.get(placement.getAlternate());
            if (alternatePlacement != null && alternatePlacement.isEnabled() && alternatePlacement.getTopAdInstance() != null) {
                topInstance = alternatePlacement.getTopAdInstance();
            } else if (defaultPlacement != null && defaultPlacement.getTopAdInstance() != null) {
                topInstance = defaultPlacement.getTopAdInstance();
            }
        }

        return topInstance;
    }

    public boolean isShowing() {
        return (currentInstance != null && currentInstance.isShowing());
    }

    /**
     * Skipped entirely while the ad type is disabled, queued instances included.
     */
    public void checkCacheWithTimer() {

        if (enabled == false)
            return;

        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {

            Placement placement = entry.getValue();

            if (placement != null && placement.isEnabled()) {
                placement.checkAndCacheWithTimer();
            }
        }

        cacheQueuedInstances();

    }

    // caches queued instances whose partner is ready and removes them from the queue
    private void cacheQueuedInstances() {
        // The set's iterator supports remove and stays usable while other threads add. Instances
        // whose partner is not ready stay queued for the next tick.
        if (cacheQueue.size() > 0) {
            Iterator<AdInstance> it = cacheQueue.iterator();
            while (it.hasNext()) {
                AdInstance adInstance = it.next();
                if (AdManager.getInstance().getPartnerManager().isPartnerIsReadyToUse(adInstance.adunit.partner)) {
                    adInstance.cache();
                    it.remove();
                }
            }
        }
    }

    /**
     * Before initWithConfig, placementMap is empty, so this does nothing.
     */
    public void cache() {
        if (isEnabled() == false)
            return;

        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            Placement placement = entry.getValue();
            if (placement != null && placement.isEnabled()) {
                placement.cache();
            }
        }
    }

    public void show(String slot, String customParams) {

        printAdInfo();

        Placement placement = placementMap.get(slot);
        if (placement == null) {
            reportShowFailed(null, slot, "placement " + slot + " is not in placementMap.", customParams);
            return;
        }

        if (placement.isEnabled() == false) {
            reportShowFailed(null, slot, "placement " + slot + " is disabled.", customParams);
            return;
        }

        // Unlike getTopAdInstance in the checks below, pickTopAdInstance is used only for the
        // instance about to be shown.
        AdInstance instance = placement.pickTopAdInstance();

        if (instance == null) {
            Placement alternatePlacement = placementMap.get(placement.getAlternate());
            if (alternatePlacement != null && alternatePlacement.isEnabled() && alternatePlacement.getTopAdInstance() != null) {
                instance = alternatePlacement.pickTopAdInstance();
            } else if (defaultPlacement != null && !placement.getSlot().equals(defaultPlacement.getSlot()) && defaultPlacement.getTopAdInstance() != null) {
                instance = defaultPlacement.pickTopAdInstance();
            }
        }

        if (instance == null) {
            reportShowFailed(null, slot, "placement " + slot + " ad instance has no ad.", customParams);
            // Starts a load on the requested placement only, so a later call may find an ad.
            placement.cache();
            return;
        }

        // Set before instance.show(), so open, close, reward and click events for this instance
        // report this slot and these params.
        this.slot = slot;
        this.customParams = customParams;
        currentInstance = instance;

        if (!instance.show()) {
            reportShowFailed(instance, slot, "Partner " + instance.adunit.partner + " - " + instance.adunit.id + ", return show failed.", customParams);
            return;
        }

        LogTool.i("ZAD:", "Ad show - slot : " + slot + ", customParams : " + customParams);

        // slot is the slot that was asked for, and placementSlot is where the instance came from.
        // They differ when the alternate or the default supplied the ad.
        new TrackingEvent(getAdType() + "_show")
                .addBoolean("result", true)
                .addString("slot", slot)
                .addString("adType", getAdType())
                .addString("placementSlot", instance.getParentPlacement().getSlot())
                .addInstances("adInstanceSet", instance.getParentPlacement().getAdInstanceArray())
                .addString("customParams", customParams)
                .setInstance(instance)
                .send();

    }


    /**
     * instance is null when none was chosen. Listeners get the same onAdOpenFailed callback used
     * for partner open failures; when an instance failed, its AdOpenFailedEvent has told them.
     */
    private void reportShowFailed(AdInstance instance, String slot, String reason, String customParams) {
        LogTool.e("ZAD:", "Show ad failed, because " + reason);
        if (instance == null) {
            for (AdListener listener : listeners) {
                listener.onAdOpenFailed(slot, customParams);
            }
        }

        // Shares the "<adType>_show" event name with successful shows; result false and reason
        // tell them apart.
        new TrackingEvent(getAdType() + "_show")
                .setInstance(instance)
                .addString("adType", getAdType())
                .addString("customParams", customParams)
                .addBoolean("result", false)
                .addString("reason", reason)
                .addString("slot", slot)
                .send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInstanceOpened(AdOpenedEvent event) {

        // Every manager receives every instance event, so each one drops events for other ad
        // types.
        if (!this.getAdType().equals(event.getAdType())) {
            return;
        }
        AdInstance instance = event.getInstance();

        LogTool.i("ZAD:", "Ad opened - slot : " + slot + ", is_rewarded : " + instance.isRewarded() + ", customParams : " + customParams);

        for (AdListener listener : listeners) {
            listener.onAdOpened(slot, customParams);
        }
        new TrackingEvent(getAdType() + "_opened")
                .addString("slot", slot)
                .addString("adType", getAdType())
                .addString("customParams", customParams)
                .setInstance(instance)
                .addString("placementSlot", event.getPlacement().getSlot())
                .addDouble("elapsed_time", instance.getSecondsToLastShow())
                .send();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInstanceOpenFailed(AdOpenFailedEvent event) {

        if (!this.getAdType().equals(event.getAdType())) {
            return;
        }

        // The slot passed is the one from the last show; the event's own placement goes in
        // separately as placementSlot.
        reportOpenFailed(event.getInstance(), slot, customParams, event.getPlacement().getSlot(), event.errorMessage);
    }


    void reportOpenFailed(AdInstance instance, String slot, String customParams, String placementSlot, String errorMessage) {
        for (AdListener listener : listeners) {
            listener.onAdOpenFailed(slot, customParams);
        }

        new TrackingEvent(getAdType() + "_open_failed")
                .addString("slot", slot)
                .addString("adType", getAdType())
                .addString("errorMessage", TextUtils.isEmpty(errorMessage) ? "" : errorMessage)
                .addString("customParams", customParams)
                .addString("placementSlot", placementSlot)
                .setInstance(instance)
                .send();

        // Clears only currentInstance, and keeps slot and customParams for later events.
        currentInstance = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClosed(AdClosedEvent event) {

        if (!this.getAdType().equals(event.getAdType())) {
            return;
        }
        AdInstance instance = event.getInstance();

        LogTool.i("ZAD:", "Ad closed - slot : " + slot + ", is_rewarded : " + instance.isRewarded() + ", customParams : " + customParams);

        for (AdListener listener : listeners) {
            listener.onAdClosed(slot, customParams, instance.isRewarded());
        }

        // elapsed_time comes from the instance's getSecondsToLastShow().
        new TrackingEvent(getAdType() + "_closed")
                .addString("slot", slot)
                .addString("adType", getAdType())
                .addString("customParams", customParams)
                .addString("placementSlot", event.getPlacement().getSlot())
                .setInstance(instance)
                .addDouble("elapsed_time", instance.getSecondsToLastShow())
                .addBoolean("is_rewarded", instance.isRewarded()).send();

        // slot stays set, but customParams goes back to empty, so events arriving before the next
        // show carry "".
        customParams = "";
        currentInstance = null;
    }

    /**
     * Only tracked; listeners learn of the reward through the isRewarded flag in onAdClosed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdRewarded(AdRewardedEvent event) {

        if (!this.getAdType().equals(event.getAdType())) {
            return;
        }

        AdInstance instance = event.getInstance();

        LogTool.i("ZAD:", "Ad Rewarded - slot: " + slot + ", customParams : " + customParams);

        new TrackingEvent(getAdType() + "_rewarded")
                .addString("slot", slot)
                .addString("adType", getAdType())
                .addString("placementSlot", event.getPlacement().getSlot())
                .addString("customParams", customParams)
                .setInstance(instance).send();
    }

    /**
     * Only tracked; listeners get no click callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClicked(AdClickedEvent event) {
        if (!this.getAdType().equals(event.getAdType())) {
            return;
        }

        AdInstance instance = event.getInstance();

        LogTool.i("ZAD:", "Ad Clicked - slot: " + slot + ", customParams : " + customParams);

        new TrackingEvent(getAdType() + "_clicked")
                .addString("slot", slot)
                .addString("adType", getAdType())
                .addString("placementSlot", event.getPlacement().getSlot())
                .addString("customParams", customParams)
                .setInstance(instance).send();
    }

    public void printAdInfo() {
        LogTool.e("ZAD:", getAdInfo());
    }

    /**
     * Starts with the ad type's enabled flag, then appends each placement's own getAdInfo text in
     * map order.
     */
    public String getAdInfo() {

        StringBuilder builder = new StringBuilder();
        builder.append("\nAdType: " + getAdType() + " is enabled: " + enabled);
        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            if (entry.getValue() != null) {
                builder.append(entry.getValue().getAdInfo());
            }
        }

        return builder.toString();
    }
}

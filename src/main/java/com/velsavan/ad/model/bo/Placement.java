/*
 * Tracks one placement's cached ads and starts loads through its adunit groups. Load rounds come
 * from cache, which is throttled by a per-type interval, or from the timer through
 * checkAndCacheWithTimer. Groups hand loaded ads back through addAdInstance, and the show path
 * takes them out with pickTopAdInstance. The cached list and the enabled flag are guarded by the
 * placement's lock, while listeners are called outside it on a copy.
 */
package com.velsavan.ad.model.bo;

import android.os.SystemClock;

import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.manager.BiddingManager;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The runtime form of one slot of an ad type: its adunit groups and the ads they have loaded,
 * kept in a list ordered by eCPM, highest first.
 */
public class Placement {

    /**
     * Notified after an ad joins or leaves the cache; the callbacks run outside the placement's
     * lock.
     */
    public interface Listener {
        void onAdInstanceAdded(Placement placement, AdInstance instance);

        void onAdInstanceRemoved(Placement placement);
    }

    private final String adType;
    private final String slot;
    private final String alternate;
    /**
     * minCacheCount starts timer loads whenever the cache drops below it. maxCacheCount caps the
     * cache, and 0 or less means no cap.
     */
    private final int minCacheCount;
    private final int maxCacheCount;
    private boolean enabled;
    private final List<AdInstanceGroup> groups = new ArrayList<>();
    private final List<AdInstance> cachedInstances = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Made on first request by getAdBidInstanceGroup, which also registers it with BiddingManager
     * once.
     */
    private BidInstanceGroup bidInstanceGroup;
    // elapsedRealtime of the last load round, 0 for none
    private long lastCacheTime;

    private Placement(String adType, AdPlacement dto) {
        this.adType = adType;
        this.slot = dto.slot;
        this.alternate = dto.alternate;
        this.minCacheCount = dto.minCacheCount;
        this.maxCacheCount = dto.maxCacheCount;
    }

    /**
     * Null without a config entry or adunit groups. A group with no units adds nothing, so such a
     * placement exists but never has an ad.
     */
    public static Placement create(String adType, AdPlacement dto) {
        if (dto == null || dto.adunitGroup == null) {
            return null;
        }
        Placement placement = new Placement(adType, dto);
        for (Map.Entry<String, AdunitGroup> entry : dto.adunitGroup.entrySet()) {
            // A group with no name takes its map key, so every group is named even when the config
            // leaves the name out.
            if (entry.getValue() != null && entry.getValue().name == null) {
                entry.getValue().name = entry.getKey();
            }
            // Groups for which AdInstanceGroup.create returns null are left out.
            AdInstanceGroup group = AdInstanceGroup.create(placement, entry.getValue());
            if (group != null) {
                placement.groups.add(group);
            }
        }
        return placement;
    }

    public String getAdType() {
        return adType;
    }

    public String getSlot() {
        return slot;
    }

    public String getAlternate() {
        return alternate;
    }

    public boolean isDefault() {
        return AdConstant.AD_PARTNER_DEFAULT.equals(slot);
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMinCacheCount() {
        return minCacheCount;
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public synchronized int getCachedCount() {
        return cachedInstances.size();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public BidInstanceGroup getAdBidInstanceGroup() {
        if (bidInstanceGroup == null) {
            // Built with no adunit group, so it holds only the bid instances later registered with
            // it.
            bidInstanceGroup = BidInstanceGroup.create(this, null);
            BiddingManager.getInstance().registerInstanceGroup(bidInstanceGroup);
        }
        return bidInstanceGroup;
    }

    /**
     * Starts a load round unless one started less than the cache interval ago.
     */
    public void cache() {
        // Banners use their own interval. E.g. with the last round at time t, a call before t plus
        // the interval returns at once. A lastCacheTime of 0 always lets the round run.
        long interval = "banner".equals(adType) ? AdConstant.AD_BANNER_CACHE_INTERVAL : AdConstant.AD_CACHE_INTERVAL;
        if (lastCacheTime > 0 && SystemClock.elapsedRealtime() - lastCacheTime < interval) {
            return;
        }
        cacheWithoutLoadInterval();
    }

    public void cacheWithoutLoadInterval() {
        // Stamped before the groups run, so a nested cache call made during a group's load is
        // already throttled.
        lastCacheTime = SystemClock.elapsedRealtime();
        for (AdInstanceGroup group : groups) {
            group.cache();
        }
    }

    /**
     * Drops the ads that are no longer ready (expired), then loads when fewer than the minimum are
     * left.
     */
    public void checkAndCacheWithTimer() {
        synchronized (this) {
            // Walks a copy, so removing from the real list does not break the iteration.
            for (AdInstance instance : new ArrayList<>(cachedInstances)) {
                if (!instance.isReady()) {
                    cachedInstances.remove(instance);
                }
            }
        }
        // E.g. min 2 with three cached ads, two of them expired: one is left, so a round starts,
        // subject to the interval.
        if (getCachedCount() < minCacheCount) {
            cache();
        }
    }

    public void resetCacheTime() {
        // Makes the next cache call run at once.
        lastCacheTime = 0;
    }

    public synchronized void clearCachedAds() {
        cachedInstances.clear();
    }

    public synchronized boolean checkAdInstanceCacheable(AdInstance instance) {
        // The cap is the larger of max and min, e.g. min 3 and max 2 allow three ads; a max of 0
        // or less allows any number.
        return maxCacheCount <= 0 || cachedInstances.size() < Math.max(maxCacheCount, minCacheCount);
    }

    public synchronized boolean hasCachedAdInstance(AdInstance instance) {
        // True only if the instance is cached and still ready; an expired cached instance counts
        // as absent.
        return cachedInstances.contains(instance) && instance.isReady();
    }

    public void addAdInstance(AdInstance instance) {
        synchronized (this) {
            // A duplicate add returns early without notifying listeners.
            if (cachedInstances.contains(instance)) {
                return;
            }
            cachedInstances.add(instance);
            // Sorted again on every add, so the first ready entry is always the best one.
            Collections.sort(cachedInstances);
        }
        // Listeners run on a copy after the lock is released, so they may call back into the
        // placement or change the listener list.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onAdInstanceAdded(this, instance);
        }
    }

    public void removeInstance(AdInstance instance) {
        synchronized (this) {
            cachedInstances.remove(instance);
        }
        // Listeners are told even if the instance was not in the cache.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onAdInstanceRemoved(this);
        }
    }

    public synchronized boolean hasAd() {
        return getTopAdInstance() != null;
    }

    public AdInstance getTopAdInstance() {
        return getTopAdInstance(0);
    }

    /**
     * The ready ad with the highest eCPM, if that is at least minEcpm; floors may have changed the
     * order since the ads were added.
     */
    public synchronized AdInstance getTopAdInstance(double minEcpm) {
        // Stops at the first ready ad: if that ad is below minEcpm the result is null, since later
        // ads rank no higher. E.g. ready ads at 3.0 and 2.0 with minEcpm 2.5 give the 3.0 ad; with
        // minEcpm 3.5 the result is null.
        Collections.sort(cachedInstances);
        for (AdInstance instance : cachedInstances) {
            if (instance.isReady()) {
                return instance.getEcpm() >= minEcpm ? instance : null;
            }
        }
        return null;
    }

    /**
     * Like getTopAdInstance, and takes the ad out of the cache to be shown.
     */
    public synchronized AdInstance pickTopAdInstance() {
        AdInstance instance = getTopAdInstance();
        // When no ad is ready, the result is null and the list is unchanged.
        cachedInstances.remove(instance);
        return instance;
    }

    public synchronized AdInstance[] getAdInstanceArray() {
        // A snapshot taken under the lock; later changes do not affect it.
        return cachedInstances.toArray(new AdInstance[0]);
    }

    public List<AdInstanceGroup> getAdInstanceGroups() {
        // Returns the live list, not a copy.
        return groups;
    }

    public synchronized String getAdInfo() {
        // Debug summary of the placement: its type and slot, the enabled flag, the cache count
        // with its bounds, then one line per cached instance from that instance's toString.
        StringBuilder builder = new StringBuilder();
        builder.append("\n  Placement ").append(adType).append(":").append(slot)
                .append(" enabled: ").append(enabled)
                .append(" cached: ").append(cachedInstances.size())
                .append(" (min ").append(minCacheCount).append(", max ").append(maxCacheCount).append(")");
        for (AdInstance instance : cachedInstances) {
            builder.append("\n    ").append(instance);
        }
        return builder.toString();
    }
}

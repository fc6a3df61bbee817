/*
 * Keeps per-ad-type tables of floor units and looks up the unit that applies to one ad instance.
 * The constructor starts a background load on the app executor. When the load succeeds,
 * applyFloors replaces the "interstitial", "rewardedVideo" and "banner" tables under the
 * floorsDict lock, and buildFloorDict also records a partner for each network name.
 * getUnitForAdInstance reads the same tables under that lock. It matches the instance's ad unit
 * key directly, or for mediation instances the partner name joined to the network's ad unit id.
 * Lookups made before the first load finishes return null.
 */
package com.velsavan.ad.manager;

import android.content.Context;

import com.velsavan.ad.manager.loader.AdFloorsLoader;
import com.velsavan.ad.manager.loader.floors.AdFloorUnit;
import com.velsavan.ad.manager.loader.floors.AdFloors;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdMediationInstanceInfo;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFloorsManager {

    Context context;
    /**
     * Outer key is the ad type string; the inner map is keyed by each unit's getUniqueKey().
     */
    Map<String, Map<String, AdFloorUnit>> floorsDict;
    // key: networkName  value: partnerName
    Map<String, String> networkPartners;

    public AdFloorsManager(Context context) {
        this.context = context;
        floorsDict = new HashMap<>();
        networkPartners = new HashMap<>();

        // With no callback, the loaded floors are only applied to the tables.
        loadFloors(null);
    }

    /**
     * Each non-null list replaces the whole table for its type, while a null list leaves any
     * earlier table for that type in place. The fullscreen list fills the "interstitial" table.
     */
    void applyFloors(AdFloors adFloors) {
        synchronized (floorsDict) {

            if (adFloors.fullscreen != null) {
                floorsDict.put("interstitial", buildFloorDict(adFloors.fullscreen));
            }

            if (adFloors.rewarded_video != null) {
                floorsDict.put("rewardedVideo", buildFloorDict(adFloors.rewarded_video));
            }

            if (adFloors.banner != null) {
                floorsDict.put("banner", buildFloorDict(adFloors.banner));
            }
        }
    }

    public void loadFloors(FloorsLoadCallback callback) {

        // The load runs on the executor thread, so the constructor returns before any table
        // exists.
        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                AdFloorsLoader adFloorsLoader = new AdFloorsLoader(context);
                AdFloors floors = adFloorsLoader.loadAdFloors(true);
                // On failure the existing tables stay as they were and the callback is never
                // called.
                if (floors == null) {
                    LogTool.d("ZAD:", "AdFloorsManager, loadAdFloors failed.");
                    return;
                }
                LogTool.d("ZAD:", "AdFloorsManager, loadAdFloors succeed, setup adFloors." + floors.toString());

                // Tables are updated before the callback runs, so the callback can already look
                // units up.
                applyFloors(floors);

                if (callback != null) {
                    callback.onFloorsLoaded(floors);
                }
            }
        });
    }

    Map<String, AdFloorUnit> buildFloorDict(List<AdFloorUnit> in) {
        Map<String, AdFloorUnit> out = new HashMap<>();
        for (AdFloorUnit unit : in) {
            // The first partner seen for a network name wins. A later unit with the same network
            // name but another partner does not change it. Units with the same unique key
            // overwrite each other in out, so the last one in the list is kept.
            if (unit.networkName != null && unit.partner != null && !networkPartners.containsKey((unit.networkName))) {
                networkPartners.put(unit.networkName, unit.partner);
                LogTool.d("ZAD:", "generateAdFloorsDictBy, register networkName: " + unit.networkName + " as partner: " + unit.partner);
            }
            out.put(unit.getUniqueKey(), unit);
        }
        return out;
    }

    public AdFloorUnit getUnitForAdInstance(AdInstance adInstance) {

        if (floorsDict == null) {
            LogTool.d("ZAD:", "getUnitForAdInstance, invalid state of AdFloorsManager, floorsDict not initialized yet.");
            return null;
        }
        synchronized (floorsDict) {
            if (!floorsDict.containsKey(adInstance.getAdType())) {
                LogTool.d("ZAD:", "getUnitForAdInstance, adFloorDict for adType: " + adInstance.getAdType() + " is not available.");
                return null;
            }

            Map<String, AdFloorUnit> adFloorUnitMap = floorsDict.get(adInstance.getAdType());

            if (!adInstance.isMediationInstance()) {
                // A non-mediation instance is matched by its own ad unit's unique key.
                return adFloorUnitMap.get(adInstance.adunit.getUniqueKey());
            }

            AdMediationInstanceInfo networkInfo = adInstance.getMediationInfo();
            if (networkInfo == null) {
                LogTool.w("ZAD:", "getUnitForAdInstance, AdMediationInstanceInfo not exist for instance(adunit): " + adInstance.adunit.toString());
                return null;
            }

            // Resolves the partner for the mediated network. For example, network "N" registered
            // as partner "P" with ad unit id "42" looks up key "P_42".
            String partnerName = networkPartners.get(networkInfo.getNetworkName());
            if (partnerName == null) {
                LogTool.e("ZAD:", "getUnitForAdInstance, unknown networkName: " + networkInfo.getNetworkName() + " check generateAdFloorsDictBy log.");
                return null;
            }

            return adFloorUnitMap.get(partnerName + "_" + networkInfo.getAdUnitId());
        }
    }

    /**
     * Returns the live table map, not a copy, so readers that iterate it should hold the
     * floorsDict lock that applyFloors uses.
     */
    synchronized public Map<String, Map<String, AdFloorUnit>> getFloorsDict() {
        return floorsDict;
    }

    /**
     * Called on the executor thread, and only after a successful load.
     */
    public interface FloorsLoadCallback {
        void onFloorsLoaded(AdFloors floors);
    }

}

/*
 * Manages placements of the "appOpen" ad type, which it takes from AdConfigManager's app-open
 * placement map. It also listens on EventBus for partner-ready messages. When the ready partner is
 * in the app-open supplier set, it runs cache() again, so placements whose partner became ready
 * after init can still load.
 */
package com.velsavan.ad.manager;

import android.app.Activity;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.message.PartnerIsReadyMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Set;

public class AppOpenPlacementManager extends BasePlacementManager {

    @Override
    public String getAdType() {
        return "appOpen";
    }

    public AppOpenPlacementManager(Activity context) {
        super(context);
    }

    public void initFromAppOpenConfig(Activity context) {
        // Goes through initWithConfig, so a second call does nothing once the manager is
        // initialized.
        initWithConfig(context, AdConfigManager.getInstance().getAppOpenAdPlacementMap());
    }

    /**
     * Delivered on the main thread, and only after initWithConfig has registered this manager with
     * EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cacheWithPartnerInitialized(PartnerIsReadyMessage event) {

        Set<String> appOpenPartners = AdConfigManager.getInstance().getAppOpenSupplierSet();

        if (appOpenPartners.contains(event.getPartner().getPartnerName())) {
            LogTool.e("ZAD:", "Placement cache with app open partner init notification: " + event.getPartner().getAdPartner().name);
            cache();
        }
    }
}

/*
 * Keeps one partner runtime per adapter class found by reflection, keyed by partner name. init
 * runs once: it starts the runtimes of the configured partners in priority order and sets up the
 * debug switches and the floors. isPartnerEnabled then decides whether a partner may load, and the
 * create methods, reached through InstanceCreator, route each ad unit to its partner's runtime.
 * Every preference read goes through the customizer held by AdManager.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.InstanceCreator;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.ad.tracking.TrackingEvent;
import com.velsavan.core.ZenModuleValidationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the partner runtimes (one per adapter on the class path), initialises those the config
 * lists, and creates their ad instances. Also holds the partner debug switches, the floors and
 * the age policy.
 */
public class AdPartnerManager implements InstanceCreator {

    private static final String TAG = "ZAD:AdPartnerManager ->";
    /**
     * Pairs of partner name and adapter class name, tried in this order by the constructor.
     */
    private static final String[][] ADAPTERS = {
            {AdConstant.AD_PARTNER_BYTEDANCE, "com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDance"},
            {AdConstant.AD_PARTNER_BYTEDANCE_EXPRESS, "com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDanceExpress"},
    };

    /**
     * The LinkedHashMap keeps the ADAPTERS order, and only adapters that could be built appear
     * here.
     */
    private final Map<String, PartnerInstance> runtimes = new LinkedHashMap<>();
    private boolean initialized = false;
    private AdPartnerDebugSwitch debugSwitch;
    private AdFloorsManager floorsManager;
    private AgePolicyManager agePolicyManager;

    public AdPartnerManager() {
        for (String[] adapter : ADAPTERS) {
            try {
                // Needs a public no-argument constructor. A missing class or any construction
                // error leaves that partner without a runtime, which later shows up as a logged or
                // reported missing adapter.
                runtimes.put(adapter[0], (PartnerInstance) Class.forName(adapter[1]).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                // adapter not in this build
            }
        }
    }

    private SharedPreferences getPreferences() {
        // Asked again on each call through AdManager's customizer and activity, so a subclass's
        // getPreferences decides which store is used.
        return AdManager.getInstance().getCustomizer().getPreferences(AdConstant.ZAD_LOCAL_SETTING, AdManager.getInstance().getActivity());
    }

    /**
     * Runs once; later calls (each enabled ad type asks again) return at once. Partners start in
     * priority order.
     */
    public void init(Activity activity, AdManagerCustomizer customizer) {
        if (initialized) {
            return;
        }
        // Set before any work is done, so a failure further down is not retried by a later call.
        initialized = true;

        debugSwitch = new AdPartnerDebugSwitch(getPreferences());
        // debugSwitch is replaced here even if getDebugSwitch made one earlier.
        floorsManager = new AdFloorsManager(activity);

        // Sorted on a copy, so the config's own list keeps its order.
        List<AdPartner> partners = new ArrayList<>(AdConfigManager.getInstance().getAdPartnerList());
        Collections.sort(partners, new Comparator<AdPartner>() {
            @Override
            public int compare(AdPartner a, AdPartner b) {
                // Lower priority values start first, and partners without a runtime rank last.
                // E.g. with priorities 5 and 1, the second partner starts first.
                return Integer.compare(priorityOf(a.name), priorityOf(b.name));
            }
        });
        for (final AdPartner partner : partners) {
            PartnerInstance runtime = runtimes.get(partner.name);
            if (runtime == null) {
                LogTool.e(TAG, "no adapter for partner: " + partner.name);
                continue;
            }
            if (runtime.getIsInitStarted()) {
                // Started by another partner (bytedance starts bytedanceExpress): only its entry's ban applies.
                runtime.setAdPartner(partner);
                runtime.setBanned(partner.banned);
                // Such a runtime is not initialised again, and its lifecycle callbacks are not
                // registered a second time.
                continue;
            }
            // The init result arrives through the listener and is only tracked here; readiness is
            // read later from the runtime itself.
            runtime.init(partner, new PartnerInstance.OnInitializeListener() {
                @Override
                public void onInitialized(boolean succeeded) {
                    // Sends one partner_initialized event per start, with the partner name and
                    // whether the start succeeded.
                    new TrackingEvent("partner_initialized").addString("partner", partner.name).addBoolean("result", succeeded).send();
                }
            });
            Application.ActivityLifecycleCallbacks callbacks = runtime.getActivityLifecycleCallback();
            if (callbacks != null) {
                // Registered on the Application, so the runtime sees the lifecycle events of every
                // activity, not just this one.
                activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
            }
        }
    }

    private int priorityOf(String partnerName) {
        PartnerInstance runtime = runtimes.get(partnerName);
        // Integer.MAX_VALUE sorts unknown partners after every known one.
        return runtime == null ? Integer.MAX_VALUE : runtime.getPriority();
    }

    public PartnerInstance getPartnerRuntime(String partnerName) {
        return runtimes.get(partnerName);
    }

    public boolean isPartnerIsReadyToUse(String partnerName) {
        PartnerInstance runtime = runtimes.get(partnerName);
        // False for a partner that has no runtime.
        return runtime != null && runtime.getIsReadyToUse();
    }

    /**
     * Whether the partner may load ads: known, not banned, not switched off for debugging, and of
     * the user's age when the age policy must be checked.
     */
    public boolean isPartnerEnabled(String partnerName) {
        PartnerInstance runtime = runtimes.get(partnerName);
        if (runtime == null || runtime.getIsBanned()) {
            return false;
        }
        // While no switch has been made yet, this step is skipped.
        if (debugSwitch != null && !debugSwitch.isPartnerEnabled(partnerName)) {
            return false;
        }
        // The age flag defaults to false, so the age policy is consulted only after
        // setNeedCheckGoogleAgePolicy(true); the policy itself is made on first use.
        return !getPreferences().getBoolean(AdConstant.AD_KEY_NEEDCHECKGOOGLEAGEPOLICY, false)
                || getAgePolicyManager().isPartnerComplyAge(partnerName);
    }

    public void updatePartnerBannedStatus(List<AdPartner> partners) {
        // Changes only the ban. Partners with no runtime are ignored, and nothing is initialised
        // again.
        for (AdPartner partner : partners) {
            PartnerInstance runtime = runtimes.get(partner.name);
            if (runtime != null) {
                runtime.setBanned(partner.banned);
            }
        }
    }

    /**
     * Partner name to SDK version, for each runtime.
     */
    public Map<String, String> getPartnerInfo() {
        // A HashMap, so the entries do not keep the ADAPTERS order.
        Map<String, String> info = new HashMap<>();
        for (Map.Entry<String, PartnerInstance> entry : runtimes.entrySet()) {
            info.put(entry.getKey(), entry.getValue().getSDKVersion());
        }
        return info;
    }

    public AdFloorsManager getFloorsManager() {
        // Null until init runs.
        return floorsManager;
    }

    /**
     * The partners' debug switches, made on first use when asked before init.
     */
    public AdPartnerDebugSwitch getDebugSwitch() {
        if (debugSwitch == null) {
            // A switch made here is replaced by a fresh one when init runs.
            debugSwitch = new AdPartnerDebugSwitch(getPreferences());
        }
        return debugSwitch;
    }

    /**
     * Made by the customizer on first use, so it is there right after AdManager.init.
     */
    public AgePolicyManager getAgePolicyManager() {
        if (agePolicyManager == null) {
            agePolicyManager = AdManager.getInstance().getCustomizer().createAgePolicy(getPreferences());
        }
        return agePolicyManager;
    }

    public void setNeedCheckGoogleAgePolicy(boolean needCheck) {
        // commit writes synchronously, so the next isPartnerEnabled call sees the new value.
        getPreferences().edit().putBoolean(AdConstant.AD_KEY_NEEDCHECKGOOGLEAGEPOLICY, needCheck).commit();
    }

    public void validateModule(ZenModuleValidationResult result) {
        for (AdPartner partner : AdConfigManager.getInstance().getAdPartnerList()) {
            if (!runtimes.containsKey(partner.name)) {
                // Adds one issue per configured partner that has no runtime; the check walks the
                // config list, not the runtimes.
                result.addIssue("No adapter for ad partner " + partner.name, "add the partner's adapter or remove it from ad_config.json");
            }
        }
    }

    private PartnerInstance runtimeFor(Adunit adunit) {
        // Null for a null unit or an unknown partner. Each create method then returns null, and
        // callers must handle that.
        return adunit == null ? null : runtimes.get(adunit.partner);
    }

    @Override
    public AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        PartnerInstance runtime = runtimeFor(adunit);
        return runtime == null ? null : runtime.createAppOpen(adunit, listener, group);
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        PartnerInstance runtime = runtimeFor(adunit);
        return runtime == null ? null : runtime.createInterstitial(adunit, listener, group);
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        PartnerInstance runtime = runtimeFor(adunit);
        return runtime == null ? null : runtime.createRewardedVideo(adunit, listener, group);
    }

    @Override
    public AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener) {
        PartnerInstance runtime = runtimeFor(adunit);
        return runtime == null ? null : runtime.createBannerV2(adunit, listener);
    }
}

/*
 * Base for an ad partner adapter that runs the partner's one-time initialization, records its
 * result and duration, and decides whether the partner is banned. init() marks the start, checks
 * the ban, passes on any user consent, then calls the subclass initialize() with a callback that
 * stores the result and posts a PartnerIsReadyMessage on success. The caller's listener is always
 * answered on the activity's UI thread. The ban flag is kept both here and on the AdPartner.
 * App-open and banner factories return null unless a subclass overrides them.
 */
package com.velsavan.ad.partner;

import android.app.Application;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.BadDeviceManager;
import com.velsavan.ad.message.PartnerIsReadyMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.ZenApp;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public abstract class PartnerInstance implements InstanceCreator {

    private AdPartner adPartner;
    // 初始化是否成功，默认为 false
    boolean initSucceeded;
    // 初始化开始标记
    boolean initStarted;
    // 广告商是否被禁用
    boolean banned;
    // 初始化用时，初始化开始后自动赋值
    float initUsedTime;
    // 初始化时间戳，初始化开始后自动赋值
    Date initStartTime;

    public AdPartner getAdPartner() {
        return adPartner;
    }

    public void setAdPartner(AdPartner adPartner) {
        this.adPartner = adPartner;
    }

    public boolean getIsBanned() {
        // A partner is never reported banned before init has begun.
        if (!initStarted) return false;

        // Outside production, bans are ignored unless the bad-device manager is enabled.
        if (!AdManager.getInstance().isProduction() && !BadDeviceManager.getInstance().isEnabled()) {
            return false;
        }

        // Banned by its own flag or by the bad-device block list for this partner's name; without
        // an AdPartner only the flag counts.
        return banned || (adPartner != null && BadDeviceManager.getInstance().isBlocked(adPartner.name));
    }

    public void setBanned(boolean banned) {
        this.banned = banned;

        // The flag is mirrored onto the AdPartner; with none set, only this object changes.
        if (adPartner != null) {
            adPartner.banned = banned;
            LogTool.i("ZAD:", "update partner " + this.adPartner.name + " banned status: " + this.adPartner.banned);
        }
    }

    public boolean getIsInitStarted() {
        return initStarted;
    }

    // 是否初始化成功
    public boolean getIsReadyToUse() {
        return initStarted && initSucceeded;
    }

    private void notifyInitialized(final OnInitializeListener listener, final boolean succeeded) {
        // Exceptions thrown by the listener are logged and not propagated.
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onInitialized(succeeded);
                    }
                } catch (Exception e) {
                    LogTool.e("ZAD:", e.getLocalizedMessage());
                }
            }
        });
    }

    public void init(AdPartner adPartner, final OnInitializeListener listener) {
        // A repeat call does not initialize again; its listener just receives false.
        if (initStarted) {
            LogTool.e("ZAD:", "partner init skipped: " + this.getAdPartner().name + " is already initialized.");
            notifyInitialized(listener, false);
            return;
        }

        this.adPartner = adPartner;
        // The ban flag is taken from the passed AdPartner and overwrites any earlier setBanned
        // value.
        this.banned = adPartner.banned;
        // Set before the ban check, which counts only once init has started, and before
        // initialize() runs, so any call that follows is treated as a repeat.
        initStarted = true;
        initStartTime = new Date();

        // A banned partner still counts as started, so this object can never be initialized again.
        if (getIsBanned()) {
            LogTool.e("ZAD:", "partner init skipped: " + this.getAdPartner().name + " is banned.");
            notifyInitialized(listener, false);
            return;
        }

        // 已获得用户授权时同步给广告商
        if (ZenApp.getInstance().getUserConsent().getHasGotUserConsent()) {
            // Consent is passed before initialize() runs; setUserConsentAccepted does nothing
            // unless a subclass overrides it.
            this.setUserConsentAccepted(ZenApp.getInstance().getUserConsent().getConsentType());
        }

        // A false return is treated as an immediate failure in the block below, apart from the
        // callback path.
        if (!initialize(adPartner, new OnInitializeListener() {
            @Override
            public void onInitialized(boolean succeeded) {
                // 避免重复执行初始化
                if (initSucceeded) {
                    // Only a success is final: later callbacks are relayed to the listener without
                    // changing the stored time or result and without a second ready message, while
                    // a callback after a failure is still recorded.
                    notifyInitialized(listener, succeeded);
                    return;
                }

                // Seconds with the fraction: 2500 ms gives 2.5.
                initUsedTime = (new Date().getTime() - initStartTime.getTime()) / 1000f;
                initSucceeded = succeeded;

                // Only a success is posted on the default EventBus.
                if (succeeded) {
                    PartnerIsReadyMessage message = new PartnerIsReadyMessage(PartnerInstance.this);
                    EventBus.getDefault().post(message);
                }

                LogTool.i(
                        "ZAD:",
                        "Partner: " + PartnerInstance.this.adPartner.name + " initialized with result: " + initSucceeded +
                                ", initialization used time: " + initUsedTime);

                notifyInitialized(listener, succeeded);
            }
        })) {
            // Same seconds calculation as in the callback, measured to the moment initialize()
            // returned false.
            initUsedTime = (new Date().getTime() - initStartTime.getTime()) / 1000f;
            initSucceeded = false;
            LogTool.i("ZAD:", "Partner: " + PartnerInstance.this.adPartner.name + " initialized failed.");
            notifyInitialized(listener, false);
        }
    }

    /**
     * Returning false marks init failed at once; otherwise the result arrives through the
     * listener.
     */
    protected abstract boolean initialize(AdPartner adPartner, OnInitializeListener listener);

    public abstract String getPartnerName();

    public abstract String getSDKVersion();

    public interface OnInitializeListener {
        void onInitialized(boolean succeeded);
    }

    // 数值越大优先级越低，默认：Integer.MAX_VALUE
    public int getPriority() {
        return Integer.MAX_VALUE;
    }

    public String getMediationProvider() {
        return null;
    }

    /**
     * createInterstitial and createRewardedVideo stay abstract, so every partner must provide
     * them, while these defaults produce no instance.
     */
    @Override
    public AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        return null;
    }

    @Override
    public AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener) {
        return null;
    }

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallback() {
        return null;
    }

    public void setUserConsentAccepted(String consentStatus) {
    }

    public boolean hasDebugView() {
        return false;
    }

    public void showDebugView() {
    }
}

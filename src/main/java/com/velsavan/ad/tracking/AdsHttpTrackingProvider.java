/*
 * Singleton tracking provider that sends ad events over HTTP under the name adsHTTP. getInstance()
 * creates it and registers it with the provider manager. initWithModel fills in default beta and
 * production URLs from the customizer's BI server base when no model is given. Impression and
 * click tracking rename the event by ad type and fall back to the standard names.
 * onRegisterEventRecorders registers a fixed event list, each event recorded by both adsHTTP and
 * facebook, and links the per-type names to the standard events.
 */
package com.velsavan.ad.tracking;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.core.ZenApp;
import com.velsavan.tracking.manager.TKEventDispatcher;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKProviderManager;
import com.velsavan.tracking.model.po.TKEventModel;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;
import com.velsavan.tracking.provider.http.TKProviderHTTP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsHttpTrackingProvider extends TKProviderHTTP implements ITrackingProvider {

    ////////////////////////// 单例方法 //////////////////////////
    private static AdsHttpTrackingProvider instance;

    /**
     * @brief 获取类的一个全局实例
     * @return 单例
     */
    public static AdsHttpTrackingProvider getInstance() {
        if (instance == null) {
            instance = new AdsHttpTrackingProvider();
            // Registration happens only when the instance is first created, so repeat calls do not
            // register it again.
            TKProviderManager.getInstance().registerProvider(instance);
        }
        return instance;
    }

    private AdsHttpTrackingProvider() {
    }

    ////////////////////////// TRACKING 标准方法 //////////////////////////
    @Override
    public boolean initWithModel(Context applicationContext, TKProviderModel providerModel) {
        // A null model gets these defaults, with /ads appended to each server base; a model that
        // is passed in is used unchanged.
        if (providerModel == null) {
            providerModel = new TKProviderModel();
            providerModel.provider = "adsHTTP";
            providerModel.betaUrl = AdManager.getInstance().getCustomizer().getBiServerUrl(false) + "/ads";
            providerModel.prodUrl = AdManager.getInstance().getCustomizer().getBiServerUrl(true) + "/ads";
        }

        super.initWithModel(applicationContext, providerModel);

        // Reports true whatever happened in the parent's initialization.
        return true;
    }

    @Override
    public String getProviderName() {
        return "adsHTTP";
    }

    @Override
    public String getSDKVersion() {
        return ZenApp.getSdkVersion();
    }

    @Override
    public JsonObject getCommonParams() {
        // Extends the parent's common parameters with the current ad group id and A/B test
        // version.
        JsonObject jsonObject = super.getCommonParams();
        jsonObject.addProperty("adgroupId", AdConfigManager.getInstance().getAdgroupId());
        jsonObject.addProperty("abtestVersion", AdConfigManager.getInstance().getAbtestVersion());
        return jsonObject;
    }

    @Override
    public boolean trackStandardAdImpression(TKEventRecorderModel model, String eventName, JsonObject params) {
        // A known type maps to <type>_show, so interstitial becomes interstitial_show; any other
        // name, banner included, is sent as ztk_ad_impression. eventName must not be null.
        if (eventName.equals("appOpen")) {
            sendHTTPEvent("appOpen_show", params);
        } else if (eventName.equals("interstitial")) {
            sendHTTPEvent("interstitial_show", params);
        } else if (eventName.equals("rewardedVideo")) {
            sendHTTPEvent("rewardedVideo_show", params);
        } else {
            sendHTTPEvent("ztk_ad_impression", params);
        }
        return true;
    }

    @Override
    public boolean trackStandardAdClick(TKEventRecorderModel model, String eventName, JsonObject params) {
        // Same mapping as impressions but with the _clicked suffix, falling back to ztk_ad_click.
        if (eventName.equals("appOpen")) {
            sendHTTPEvent("appOpen_clicked", params);
        } else if (eventName.equals("interstitial")) {
            sendHTTPEvent("interstitial_clicked", params);
        } else if (eventName.equals("rewardedVideo")) {
            sendHTTPEvent("rewardedVideo_clicked", params);
        } else {
            sendHTTPEvent("ztk_ad_click", params);
        }
        return true;
    }

    ////////////////////////// Event Model 管理 //////////////////////////
    /**
     * @brief 创建事件模型列表
     * @return 事件模型列表
     */
    static List<TKEventModel> createEventModels() {
        // Each name here becomes one event model; a name must be listed here to be recorded.
        String[] eventName = {
                "set_birthday", // 设置生日用
                "ad_config_loaded", // 设置获取AdConfig完成用
                "partner_initialized", // 设置Partner初始化成功用
                "ztk_ad_impression", // 设置标准展示用
                "ztk_ad_click", // 设置标准点击用
                "adinstance_enqueue", // 设置 adInstance 数量用
                "interstitial_opened", // 插屏广告开启
                "interstitial_closed", // 插屏广告关闭
                "interstitial_open_failed", // 插屏广告开启失败
                "interstitial_open_failed_exception", // 插屏广告开启异常
                "rewardedVideo_opened", // 激励视频开启
                "rewardedVideo_closed", // 激励视频关闭
                "rewardedVideo_open_failed", // 激励视频开启失败
                "rewardedVideo_open_failed_exception", // 激励视频开启异常
                "rewardedVideo_rewarded", // 激励视频达成
                "banner_opened", // 横幅广告展示
                "banner_clicked", // 横幅广告点击

        };
        // Every event gets one recorder for each provider listed here.
        String[] providers = {
                "adsHTTP",
                "facebook",
        };

        // With 17 names and 2 providers, this builds 17 models holding 34 recorders in all.
        List<TKEventModel> eventList = new ArrayList<>();
        for (int i = 0; i < eventName.length; i++) {
            String name = eventName[i];

            TKEventModel model = new TKEventModel(name);
            for (int j = 0; j < providers.length; j++) {
                String providerName = providers[j];

                // A new recorder is made for each event and provider, so events share no recorder
                // objects.
                TKEventRecorderModel recorderModel = new TKEventRecorderModel();
                recorderModel.provider = providerName;
                model.recorderGroup.add(recorderModel);
            }
            eventList.add(model);
        }
        return eventList;
    }

    /**
     * @brief 进行事件注册
     * @param dispatcher 分发器单例
     */
    @Override
    public void onRegisterEventRecorders(TKEventDispatcher dispatcher) {
        List<TKEventModel> eventList = createEventModels();
        for (TKEventModel model: eventList) {
            dispatcher.registerEventModel(model);
        }

        // 标准事件跟自定义事件异名关联
        Map<String, String> aliasMap = new HashMap<String, String>(){{
            // [自定义事件名]，[标准事件名]
            put("appOpen_show", "ztk_ad_impression");
            put("interstitial_show", "ztk_ad_impression");
            put("rewardedVideo_show", "ztk_ad_impression");
            put("appOpen_clicked", "ztk_ad_click");
            put("interstitial_clicked", "ztk_ad_click");
            put("rewardedVideo_clicked", "ztk_ad_click");
        }};
        // Each per-type name sent by trackStandardAdImpression or trackStandardAdClick is linked
        // to the standard event registered above; HashMap iteration gives these no fixed order.
        for (Map.Entry<String, String> aliasEntry: aliasMap.entrySet()) {
            dispatcher.registerEventAliasName(aliasEntry.getKey(), aliasEntry.getValue());
        }
    }

    @Override
    public void sendEvent(String eventName, JsonObject eventData) {
        // Routes through TKManager.trackEvent rather than posting over HTTP directly.
        TKManager.getInstance().trackEvent(eventName, eventData);
    }
}

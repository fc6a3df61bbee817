/*
 * Holds shared string and number constants: the log tag, preference keys, ad type names, partner
 * identifiers, mediation providers, and timing values in milliseconds. Partner strings are
 * compared with adunit partner fields, as BDRVInstance does with AD_PARTNER_BYTEDANCE_EXPRESS.
 * AD_TYPE_BANNER doubles as the preference key under which AdBannerManager stores its enabled
 * flag, and AD_PARTNER_DEFAULT is the key looked up in the banner2 config map.
 */
package com.velsavan.ad.common;

public class AdConstant
{
	/**
	 * Prefix for log tags that other classes append to; UnityWrapper's tag, for example, is "ZAD:"
	 * plus its simple name, giving "ZAD:UnityWrapper".
	 */
	static public final String TAG = "ZAD:";
	static public final String ZAD_LOCAL_SETTING = "zad_local_setting";

	public final static String AD_KEY_LOCALSTOREDCONFIG = "com.zenad.store.config";
	public final static String AD_KEY_LOCALSTOREDAPPVERSION = "com.zenad.store.appversion";
	public final static String AD_KEY_LOCALSTOREDSDKVERSION = "com.zenad.store.sdkversion";
    public final static String AD_KEY_NEEDCHECKGOOGLEAGEPOLICY = "com.zenad.store.needcheckgoogleagepolicy";
    public final static String AD_KEY_DISABLELOADCONFIGFROMSERVER = "com.zenad.get.adconfig.disabled";

    // interstitial
	public final static String AD_TYPE_INTERSTITIAL = "interstitial";
	// native
	public final static String AD_TYPE_NATIVE = "native";
	// rewardvideo
	public final static String AD_TYPE_REWARDED_VIDEO = "rewardedVideo";
	// banner
	public final static String AD_TYPE_BANNER = "banner";
	// AppOpen,
	public final static String AD_TYPE_APP_OPEN = "appOpen";

	// partner: default
	public final static String AD_PARTNER_DEFAULT = "default";
	// partner: admob
	public final static String AD_PARTNER_ADMOB = "admob";
	// partner: adcolony
	public final static String AD_PARTNER_ADCOLONY = "adcolony";
	// partner: amazon
	public final static String AD_PARTNER_AMAZON = "amazon";
	// partner: chartboost
	public final static String AD_PARTNER_CHARTBOOST = "chartboost";
	// partner: facebook
	public final static String AD_PARTNER_FACEBOOK = "facebook";
    // partner: facebook bidding 2.0
    public final static String AD_PARTNER_BIDDING20 = "facebookbidding20";
	// partner: helium
	public final static String AD_PARTNER_HELIUM = "helium";
	// partner: inmobi
	public final static String AD_PARTNER_INMOBI = "inmobi";
	// partner: unity
	public final static String AD_PARTNER_UNITY = "unity";
	// partner: vungle
	public final static String AD_PARTNER_VUNGLE = "vungle";
	// partner: fyber
	public final static String AD_PARTNER_FYBER = "fyber";
	// partner: bytedance
	public final static String AD_PARTNER_BYTEDANCE = "bytedance";
	
	// partner: verizon
	public final static String AD_PARTNER_VERIZON = "verizon";
	// partner: smaato
	public final static String AD_PARTNER_SMAATO = "smaato";
	// partner: applovin
	public final static String AD_PARTNER_APPLOVIN = "applovin";
	// partner: mintegral
	public final static String AD_PARTNER_MINTEGRAL = "mintegral";	
	// partner: ironsource
	public final static String AD_PARTNER_IRON_SOURCE = "ironSource";
	// partner: bytedance express
	public final static String AD_PARTNER_BYTEDANCE_EXPRESS = "bytedanceExpress";
	// partner: applovinMax
	public final static String AD_PARTNER_APPLOVIN_MAX = "applovinMax";

	// mediation providers
	public final static String AD_MEDIATION_PROVIDER_MAX = "max";
	public final static String AD_MEDIATION_PROVIDER_ZENJOY = "zenjoy";
	/**
	 * One hour: 60 * 60 * 1000 = 3,600,000 ms.
	 */
	public final static long  AD_VALIDITY_PERIOD_DEFAULT = 60 * 60 * 1000;

	public static final String  AD_CONFIG_TAG = "zenjoy-ads-3.0";
	public static final long  AD_CONFIG_VERSION = 1;
	/**
	 * 10 * 1000 = 10,000 ms, ten seconds.
	 */
	public final static long AD_BID_TIMEOUT = 10 * 1000L;
	/**
	 * This and the two cache intervals below are each 60 * 1000 = 60,000 ms, one minute.
	 */
	public final static long AD_BID_INTERVAL = 60 * 1000L;
	public final static long AD_CACHE_INTERVAL = 60 * 1000L;
	public final static long AD_BANNER_CACHE_INTERVAL = 60 * 1000L;
}

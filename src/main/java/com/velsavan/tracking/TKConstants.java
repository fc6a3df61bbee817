/*
 * Shared string constants for tracking: the log tag, the config tag, standard event names with
 * their parameter keys, and provider identifiers.
 */
package com.velsavan.tracking;

public class TKConstants {

    public static final String VERSION = "0.1.0";
    /**
     * Tag passed to LogTool by the tracking code, as TKConfigLoader does for every error it logs.
     */
    public static final String LOG_TAG = "ztk";
    public static final String TK_CONFIG_TAG = "zenjoy-tracking-3.0";

    // standardization for event log.
    public static final String ZENTRACKING_EVENT_STANDARD_AD_CLICK = "ztk_ad_click";
    /**
     * Only the two ad events carry the ztk_ prefix; the other event names are bare lowercase
     * words.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_AD_IMPRESSION = "ztk_ad_impression";

    public static final String ZENTRACKING_EVENT_STANDARD_TUTORIAL_BEGIN = "tutorial_begin";
    public static final String ZENTRACKING_EVENT_STANDARD_TUTORIAL_COMPLETE = "tutorial_complete";

    public static final String ZENTRACKING_EVENT_STANDARD_COMPLETE_REGISTRATION = "complete_registration";

    public static final String ZENTRACKING_EVENT_STANDARD_PURCHASE = "purchase";

    public static final String ZENTRACKING_EVENT_STANDARD_UNLOCK_ACHIEVEMENT = "unlock_achievement";
    public static final String ZENTRACKING_EVENT_STANDARD_LEVEL_ACHIEVED = "level_achieved";

    /**
     * Parameter keys for the standard events above, written in camelCase, unlike the event names.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_ACHIEVEMENTID = "achievementId";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_LEVEL = "level";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_REGISTRATION_METHOD = "registrationMethod";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_CONTENTID = "contentId";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_ADTYPE = "adType";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_CURRENCY = "currency";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_REVENUE = "revenue";

    /**
     * getProviderModelByName compares names with case-sensitive equals, so a lookup with one of
     * these strings matches only an identical provider entry in the config.
     */
    public static final String ZENTRACKING_PROVIDER_FACEBOOK = "facebook";
    public static final String ZENTRACKING_PROVIDER_ADJUST = "adjust";
    public static final String ZENTRACKING_PROVIDER_FIREBASE = "firebase";
    public static final String ZENTRACKING_PROVIDER_CLIENTHTTP = "clientHTTP";
    public static final String ZENTRACKING_PROVIDER_SDK_HTTP = "sdkHTTP";
}

/*
 * Builds the SDK BI, ad config and ad BI server URLs, each with a beta and a production form, from
 * one base value. The base is read once, when the class is initialised, so setting the property
 * after the first access has no effect. Only the SDK BI pair ends in a slash.
 */
package com.velsavan.sdk;

/**
 * Server addresses that tracking and ads read by reflection. They point at this machine: the base
 * is the system property "velsavan.server.url" (default http://127.0.0.1:18730), where the
 * stand-in server of stubs/standin/server answers.
 */
public class SDKConstant {
    private static final String SERVER_URL = System.getProperty("velsavan.server.url", "http://127.0.0.1:18730");

    public static final String SDK_BI_CONFIG_SERVER_BETA_URL = SERVER_URL + "/sdk/bi/beta/";
    public static final String SDK_BI_CONFIG_SERVER_PRODUCTION_URL = SERVER_URL + "/sdk/bi/prod/";
    public static final String AD_CONFIG_SERVER_BETA_URL = SERVER_URL + "/ad/config/beta";
    public static final String AD_CONFIG_SERVER_PRODUCTION_URL = SERVER_URL + "/ad/config/prod";
    public static final String AD_BI_CONFIG_SERVER_BETA_URL = SERVER_URL + "/ad/bi/beta";
    public static final String AD_BI_CONFIG_SERVER_PRODUCTION_URL = SERVER_URL + "/ad/bi/prod";
}

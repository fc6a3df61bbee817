/*
 * Holds one provider's name and its two endpoints; TKProviderHTTP picks one by the production
 * flag.
 */
package com.velsavan.tracking.model.po;

/**
 * One entry of "providers" in tracking_config.json. Gson fills the fields by their JSON keys.
 */
public class TKProviderModel {
    public String provider;
    public String betaUrl;
    public String prodUrl;
}

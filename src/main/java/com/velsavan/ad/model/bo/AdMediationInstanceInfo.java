/*
 * Immutable record of a mediation ad's source network, its ad unit id and its creative id. All
 * three are fixed at construction and returned unchanged by the getters.
 */
package com.velsavan.ad.model.bo;

/**
 * The network that a mediation instance's ad came from.
 */
public class AdMediationInstanceInfo {
    private final String networkName;
    private final String adUnitId;
    private final String creativeId;

    public AdMediationInstanceInfo(String networkName, String adUnitId, String creativeId) {
        this.networkName = networkName;
        this.adUnitId = adUnitId;
        this.creativeId = creativeId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}

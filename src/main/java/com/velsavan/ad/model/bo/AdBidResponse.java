/*
 * The default price is 0, so a new or "empty" response counts as no bid.
 */
package com.velsavan.ad.model.bo;

/**
 * A partner's bid for one ad instance; a price of 0 means no bid.
 */
public class AdBidResponse {
    public double price;

    public static AdBidResponse createEmptyBidResponse() {
        return new AdBidResponse();
    }

    public boolean isEmpty() {
        // A negative price also counts as no bid.
        return price <= 0;
    }
}

/*
 * Receives a partner's bid. BidInstanceGroup passes one callback per bidding instance.
 */
package com.velsavan.ad.model.bo;

public interface AdBidResponseCallback {
    void onResponse(AdBidResponse response);
}

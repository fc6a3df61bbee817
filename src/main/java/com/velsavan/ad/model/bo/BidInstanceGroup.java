/*
 * Bid group of a placement. Instances register themselves, and each cache round asks every
 * registered instance for a bid, loading only those whose response carries a positive price.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.po.AdunitGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The bidding units of a placement. A round asks each for a bid and loads those that bid.
 */
public class BidInstanceGroup extends AdInstanceGroup {
    private final List<AdInstance> bidInstances = new ArrayList<>();

    protected BidInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        super(placement, adunitGroup);
    }

    public static BidInstanceGroup create(Placement placement, AdunitGroup adunitGroup) {
        return new BidInstanceGroup(placement, adunitGroup);
    }

    public void registerBidInstance(AdInstance instance) {
        bidInstances.add(instance);
    }

    @Override
    public void cache() {
        // The placement's own bid group is made with a null adunit group, so it has no units of
        // its own to load and only runs the bids.
        if (adunitGroup != null) {
            super.cache();
        }
        for (final AdInstance instance : bidInstances) {
            instance.bidWithResponseCallback(new AdBidResponseCallback() {
                @Override
                public void onResponse(AdBidResponse response) {
                    // A null or no-bid response is dropped, so that instance stays unloaded this
                    // round.
                    if (response != null && !response.isEmpty()) {
                        instance.cacheWithBidResponse(response);
                    }
                }
            });
        }
    }

    @Override
    protected boolean isBiddingGroup() {
        return true;
    }
}

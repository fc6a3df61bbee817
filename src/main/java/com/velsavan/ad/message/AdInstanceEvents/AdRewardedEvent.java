/*
 * Marks an earned reward. Receivers tell it apart by its type alone.
 */
package com.velsavan.ad.message.AdInstanceEvents;

import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;

public class AdRewardedEvent extends AdInstanceEvent {
    public AdRewardedEvent(AdInstance instance, AdInstanceGroup group) {
        super(instance, group);
    }
}

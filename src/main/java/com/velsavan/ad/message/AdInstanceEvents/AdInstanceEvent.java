/*
 * Holds the instance and its group. The placement is read through the group, and the ad type
 * through the instance, when asked, so both must be non-null for those getters to work.
 */
package com.velsavan.ad.message.AdInstanceEvents;

import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;
import com.velsavan.ad.model.bo.Placement;

/**
 * An ad instance's show result, posted on the EventBus by its group.
 */
public class AdInstanceEvent {
    private final AdInstance instance;
    private final AdInstanceGroup group;

    public AdInstanceEvent(AdInstance instance, AdInstanceGroup group) {
        this.instance = instance;
        this.group = group;
    }

    public AdInstance getInstance() {
        return instance;
    }

    /**
     * Throws NullPointerException if the event was built with a null group.
     */
    public Placement getPlacement() {
        return group.getPlacement();
    }

    public String getAdType() {
        return instance.getAdType();
    }
}

/*
 * Marks a close. It carries only the base event's instance and group.
 */
package com.velsavan.ad.message.AdInstanceEvents;

import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;

public class AdClosedEvent extends AdInstanceEvent {
    public AdClosedEvent(AdInstance instance, AdInstanceGroup group) {
        super(instance, group);
    }
}

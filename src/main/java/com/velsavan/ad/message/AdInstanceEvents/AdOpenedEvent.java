/*
 * Marks an opened ad. It carries no data beyond the base event.
 */
package com.velsavan.ad.message.AdInstanceEvents;

import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;

public class AdOpenedEvent extends AdInstanceEvent {
    public AdOpenedEvent(AdInstance instance, AdInstanceGroup group) {
        super(instance, group);
    }
}

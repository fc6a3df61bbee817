/*
 * Carries the message explaining why an ad instance failed to open, alongside the instance and
 * group held by the base event.
 */
package com.velsavan.ad.message.AdInstanceEvents;

import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;

public class AdOpenFailedEvent extends AdInstanceEvent {
    public String errorMessage;

    public AdOpenFailedEvent(AdInstance instance, AdInstanceGroup group, String errorMessage) {
        super(instance, group);
        this.errorMessage = errorMessage;
    }
}

/*
 * Carries the ready partner runtime itself, so receivers can query that runtime directly.
 */
package com.velsavan.ad.message;

import com.velsavan.ad.partner.PartnerInstance;

/**
 * Posted when a partner's SDK has initialised successfully.
 */
public class PartnerIsReadyMessage {
    private final PartnerInstance partner;

    public PartnerIsReadyMessage(PartnerInstance partner) {
        this.partner = partner;
    }

    public PartnerInstance getPartner() {
        return partner;
    }
}

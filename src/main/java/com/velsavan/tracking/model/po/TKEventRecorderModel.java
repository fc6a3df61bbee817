/*
 * Pairs a provider name with an optional Adjust token. toString prints both for the debug log, and
 * a null field appears as the text null.
 */
package com.velsavan.tracking.model.po;

import java.io.Serializable;

/**
 * One recorder of an event: the provider that receives it and, for Adjust, the event token.
 * Serializable because TKDebugEventLog keeps one.
 */
public class TKEventRecorderModel implements Serializable {
    public String provider;
    public String eventToken;

    @Override
    public String toString() {
        return "TKEventRecorderModel{provider='" + provider + "', eventToken='" + eventToken + "'}";
    }
}

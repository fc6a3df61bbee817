/*
 * Inherits all sending from TKProviderHTTP. It only supplies its name and opts into
 * auto-recording.
 */
package com.velsavan.tracking.provider.http;

/**
 * The game's own HTTP endpoint from tracking_config.json. It also records every event that has no
 * model of its own.
 */
public class TKProviderHTTPClient extends TKProviderHTTP {
    @Override
    public String getProviderName() {
        return "clientHTTP";
    }

    @Override
    public boolean isAutoRecord() {
        return true;
    }
}

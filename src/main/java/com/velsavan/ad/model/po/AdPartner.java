/*
 * Plain mutable holder whose fields are read and written directly, with no checks.
 */
package com.velsavan.ad.model.po;

/**
 * A partner entry of the ad config.
 */
public class AdPartner {
    public String name;
    public boolean banned;
    public String appId;
}

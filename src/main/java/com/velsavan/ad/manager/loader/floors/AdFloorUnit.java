/*
 * One floor row, with a key that matches it to a configured ad unit.
 */
package com.velsavan.ad.manager.loader.floors;

/**
 * The price floor of one ad unit, as the floors server sends it.
 */
public class AdFloorUnit {
    public String partner;
    public String networkName;
    public String adUnitId;
    public float ecpm;

    /**
     * "<partner>_<adUnitId>", the form of Adunit.getUniqueKey().
     */
    public String getUniqueKey() {
        // E.g. partner "a" and id "12" give "a_12"; a null field shows up as "null".
        return partner + "_" + adUnitId;
    }
}

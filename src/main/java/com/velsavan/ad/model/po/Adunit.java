/*
 * Plain data for one ad unit, read and written by field. getUniqueKey joins partner and id with an
 * underscore, so partner "p" and id "42" give "p_42".
 */
package com.velsavan.ad.model.po;

/**
 * One ad unit of an adunit group in the ad config.
 */
public class Adunit {
    public String partner;
    public String id;
    public String secondaryId;
    public double ecpm;
    public boolean isBidding;
    public boolean isSmartSeg;
    public int autoRewardAfterSeconds;

    /**
     * "<partner>_<id>", the key of the unit's price floor.
     */
    public String getUniqueKey() {
        // A null partner or id appears as "null" in the key through string concatenation.
        return partner + "_" + id;
    }

    @Override
    public String toString() {
        // Leaves out secondaryId, isSmartSeg and autoRewardAfterSeconds.
        return "Adunit{partner='" + partner + "', id='" + id + "', ecpm=" + ecpm + ", isBidding=" + isBidding + '}';
    }
}

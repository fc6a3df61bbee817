/*
 * Fields are read directly. The placement debug screen and AdPlacementTest iterate adunits with no
 * null check.
 */
package com.velsavan.ad.model.po;

import java.util.List;

/**
 * A named group of ad units in a placement of the ad config.
 */
public class AdunitGroup {
    public String name;
    public List<Adunit> adunits;
    public boolean isBiddingGroup;
    public boolean isSequentialCache;
    public float adLoadTimeOutSec;
}

/*
 * Gson-readable holder of the three floor lists. The field names follow the server's JSON keys,
 * and toString writes the object back as JSON, leaving out null lists.
 */
package com.velsavan.ad.manager.loader.floors;

import com.google.gson.Gson;

import java.util.List;

/**
 * The "floors" object of the floors server's answer, per ad type.
 */
public class AdFloors {
    public List<AdFloorUnit> fullscreen;
    public List<AdFloorUnit> rewarded_video;
    public List<AdFloorUnit> banner;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

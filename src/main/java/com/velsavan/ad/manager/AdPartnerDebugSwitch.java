/*
 * Stores on/off flags per partner in the given SharedPreferences, under "APB_" followed by the
 * partner name, and defaults each to enabled. isPartnerEnabled ignores the stored flag and reports
 * true when AdManager.isProduction() holds. Otherwise it returns the stored flag. Writes use
 * commit, so they are synchronous, and any exception is logged rather than thrown.
 */
package com.velsavan.ad.manager;

import android.content.SharedPreferences;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;

public class AdPartnerDebugSwitch {

    private SharedPreferences prefs;
    private final String keyPrefix = "APB_";

    public AdPartnerDebugSwitch(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private String keyFor(String partnerName) {

        return keyPrefix + partnerName;
    }

    public boolean isPartnerEnabled(String partnerName){

        if(AdManager.isProduction()){
            return true;
        }

        return getSwitchState(partnerName);
    }

    public boolean getSwitchState(String partnerName) {
        String key = keyFor(partnerName);
        // A partner with no stored flag reads as enabled.
        return prefs.getBoolean(key, true);
    }

    public void setSwitchState(String partnerName, boolean enable) {

        try {
            String key = keyFor(partnerName);
            prefs.edit().putBoolean(key, enable).commit();
        } catch (Exception e) {
            LogTool.e("ZAD:", "AdPartnerDebugSwitch.setSwitchState:" + e.getLocalizedMessage());
        }
    }

    public void flipSwitchState(String partnerName) {
        try {
            String key = keyFor(partnerName);
            // With no stored value this reads true, so the first flip stores false.
            boolean isEnable = prefs.getBoolean(key, true);
            prefs.edit().putBoolean(key, !isEnable).commit();
        } catch (Exception e) {
            LogTool.e("ZAD:", "AdPartnerDebugSwitch.flipPartnerSwitchState: " + e.getLocalizedMessage());
        }
    }

}

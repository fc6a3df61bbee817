/*
 * Customizes AdManager for this variant. Both server URLs are read by reflection from static
 * fields of com.velsavan.sdk.SDKConstant, so whichever config module supplies that class decides
 * them. Shared preferences come from a StorageCreatorMMKV, and the age policy reports a set
 * birthday and a compliant partner for every query.
 */
package com.velsavan.ad.cn;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.manager.AgePolicyManager;
import com.velsavan.core.LogTool;
import com.velsavan.core.storage.StorageCreator;
import com.velsavan.core.storage.mmkv.StorageCreatorMMKV;

import java.lang.reflect.Field;
import java.util.Date;

public class CNAdManagerCustomizer extends AdManagerCustomizer {
    private final String appTag = "ZAD:CNCustomizer";
    /**
     * Created in the constructor and used by getPreferences for every preferences name.
     */
    StorageCreator storageCreator;
    
    public CNAdManagerCustomizer() {
        super();
        storageCreator = new StorageCreatorMMKV();
    }
    
    @Override
    public String getAdConfigServerUrl(boolean isProduction) {
        // Stays null if the class or field is missing or unreadable. The exception is only logged,
        // so callers get null rather than an error.
        String url = null;
        try {
            Class<?> SDKConstant = Class.forName("com.velsavan.sdk.SDKConstant");
            if(isProduction) {
                Field codeField = SDKConstant.getDeclaredField("AD_CONFIG_SERVER_PRODUCTION_URL");
                // get(null) reads a static field, and the cast expects its value to be a String.
                url = (String)codeField.get(null);
            }
            else {
                Field codeField = SDKConstant.getDeclaredField("AD_CONFIG_SERVER_BETA_URL");
                url = (String)codeField.get(null);
            }
        }
        catch (Exception e) {
            LogTool.e("Cant find AD_CONFIG_SERVER in com.velsavan.sdk.SDKConstant, please include each zensdkconfigcn or zensdkconfigglobal");
        }

        return url;
    } 

    @Override
    public String getBiServerUrl(boolean isProduction) {
        // Same reflective lookup as getAdConfigServerUrl, but with the BI field names; the result
        // is null on any failure.
        String url = null;
        try {
            Class<?> SDKConstant = Class.forName("com.velsavan.sdk.SDKConstant");
            if(isProduction) {
                Field codeField = SDKConstant.getDeclaredField("AD_BI_CONFIG_SERVER_PRODUCTION_URL");
                url = (String)codeField.get(null);
            }
            else {
                Field codeField = SDKConstant.getDeclaredField("AD_BI_CONFIG_SERVER_BETA_URL");
                url = (String)codeField.get(null);
            }
        }
        catch (Exception e) {
            LogTool.e("Cant find AD_BI_CONFIG_SERVER url in com.velsavan.sdk.SDKConstant, please include each zensdkconfigcn or zensdkconfigglobal");
        }

        return url;
    }

    @Override
    public AgePolicyManager createAgePolicy(SharedPreferences preferences) {
        // The returned policy ignores the preferences passed in. The birthday counts as set and is
        // always the current moment, setUserBirthday stores nothing, and every partner passes the
        // age check.
        return new AgePolicyManager() {
            @Override
            public boolean isUserBirthdaySet() {
                return true;
            }

            @Override
            public Date getUserBirthday() {
                return (new Date());
            }

            @Override
            public void setUserBirthday(Date birthday) {
            }

            @Override
            public boolean isPartnerComplyAge(String partner) {
                return true;
            }
        };
    }

    @Override
    public SharedPreferences getPreferences(String name, Context context) {
        // Each call asks the storage creator for an instance with this name and context.
        return storageCreator.createInstance(name, context);
    }
}

/*
 * Decides, per ad partner, whether ads should be blocked on the current device, based on the OS
 * API level and the Build.DEVICE code. An on/off flag is persisted in SharedPreferences, so init
 * must run before setEnabled, which writes through the stored prefs. The flag can only lift
 * blocking in non-production builds; in production, isBlocked ignores it.
 */
package com.velsavan.ad.manager;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BadDeviceManager {

    /**
     * Shared instance returned by getInstance; its state lives only in this object.
     */
    private static final BadDeviceManager instance = new BadDeviceManager();
    /**
     * Preference key for the enabled flag; init falls back to true when the key is absent.
     */
    private final String enabledKey = "baddevice.manager.enabled";

    public BadDeviceManager() {

    }

    public static BadDeviceManager getInstance() {
        return instance;
    }

    private Map<String, Boolean> cache = new HashMap<>();

    SharedPreferences prefs;
    /**
     * Keeps the preferences for later writes and loads the stored flag, so a value saved by
     * setEnabled survives restarts.
     */
    public void init(SharedPreferences prefs) {
        this.prefs = prefs;
        enabled = prefs.getBoolean(enabledKey, true);
    }

    /**
     * Stays true until init loads the stored value.
     */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // commit writes synchronously, so the value is on disk when this method returns.
        prefs.edit().putBoolean(enabledKey, enabled).commit();
        LogTool.e("ZAD:BadDeviceManager ->", "setEnabled: " + enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Checks SDK_INT against four groups, each with its own set of device codes, and returns true
     * on the first group whose API level and device both match. API levels overlap across groups;
     * N appears in three of them, so a device on N matches if its code is in any of those sets.
     * For example, "dreamlte" on P (API 28) matches the first group, but the same device on API 29
     * falls through every group and returns false. The sets are rebuilt on each call.
     */
    private boolean isBadDevice() {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            if (new HashSet<>(Arrays.asList("j3y17lte", "j3popeltemtr", "on5xelte", "j5y17lte", "j7velte",
                    "j7xelte", "j7y17lte", "on7xelte", "j7topeltevzw", "j7topeltespr",
                    "jackpotlte", "jackpotltecan", "a10", "gtaxlwifi", "gta2xlwifi",
                    "gta3xlwifi", "gt58wifi", "gt510wifi", "dreamlte", "dreamqltechn",
                    "dreamqltecan", "dreamqltesq", "dream2lte", "dream2qltesq", "SCV36",
                    "starqltesq", "starlte", "star2qltesq", "SC-02K", "SCV40", "crosshatch",
                    "SH-01L", "MZW", "cedric", "j4lte", "j5xnlte", "HWMRD-M1", "gtelwifiue",
                    "j6primelte", "j4primelte", "lavender", "j6lte", "SO-01H")).contains(Build.DEVICE)) {
                return true;
            }
        }

        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            if (new HashSet<>(Arrays.asList("gts210vewifi", "gts28vewifi", "F5121", "HS8937QC", "E6653", "h1",
                    "heroqlteatt", "E5823", "HWFIG-H", "HS8937QCs", "hero2lte", "herolte",
                    "P00C_2", "kinzie", "F8331", "gts210veltecan", "hero2qltetmo", "F5122",
                    "zeroflte")).contains(Build.DEVICE)) {
                return true;
            }
        }

        // This group applies to KITKAT alone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (new HashSet<>(Arrays.asList("gtelwifi", "goyavewifi", "grandneove3g", "grandprimelte",
                    "xcover3lte", "heatqlte", "gtel3g", "j1pop3g", "hwG620S-L01", "OrangeFova",
                    "T1881R", "htc_a11ul", "j13g", "draconis", "goyave3g", "a3ulte", "hwY635",
                    "kccat6", "D2303", "serranovelte", "matissevewifi", "m3", "hwt1821l",
                    "SGP611", "coreprimelte", "l5320")).contains(Build.DEVICE)) {
                return true;
            }
        }

        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            if (new HashSet<>(Arrays.asList("Blackview", "BV6000S", "magc6737m_65_n", "t10_e3c6_g", "p10_m3f4_g",
                    "BV7000_Pro", "TERRA_PAD_1004_6.0", "S60", "U16_Max", "t8_e8c1_g",
                    "k06td_a", "M1", "C_NOTE", "A9_Pro", "g15v97_kw_u8_4m",
                    "t10_e3c5_g", "OUKITEL", "F04J", "k06ntd_a", "kxd6753_65_n560",
                    "U7_Plus")).contains(Build.DEVICE)) {
                return true;
            }
        }

        // Reached only when no group matched, so the log shows the device code that passed.
        Log.i("ZAD:BadDeviceManager ->", "Current device: " + Build.DEVICE);
        return false;
    }

    /**
     * Partner names are compared case-sensitively, and an unknown or null partner is never
     * blocked. For example, "vungle" on API 19 is below LOLLIPOP (21) and is blocked; "admob" is
     * blocked only by the device lists.
     */
    public boolean isBlocked(String partner) {
        // Disabling the manager skips every check, but only outside production.
        if (!AdManager.isProduction() && !enabled) {
            return false;
        }

        if ("admob".equals(partner)) {
            return isBadDevice();
        }

        if ("vungle".equals(partner) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        return false;
    }

}

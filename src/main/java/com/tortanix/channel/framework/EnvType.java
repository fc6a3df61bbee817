/*
 * Maps the environment labels alpha, beta and production to constants.
 */
package com.tortanix.channel.framework;

import android.text.TextUtils;

public enum EnvType {

    Alpha("alpha"),
    Beta("beta"),
    Production("production");

    private String m_name;

    EnvType(String name) {
        m_name = name;
    }

    /**
     * Exact, case-sensitive match on the label: "beta" gives Beta, while "Beta", null or an
     * unknown label gives null.
     */
    public static EnvType forName(String name) {
        EnvType[] types = values();
        for (EnvType type : types) {
            if (TextUtils.equals(type.m_name, name)) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return m_name;
    }
}

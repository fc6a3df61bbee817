/*
 * Maps payment provider labels to constants; forName looks up by the stored label, not by the
 * constant's name.
 */
package com.tortanix.channel.framework;

import android.text.TextUtils;

public enum  PayType {
    NONE("none"),
    HuaWei("Huawei"),
    WeiXin("Weixin"),
    AliPay("Alipay"),
    Oppo("Oppo"),
    Vivo("Vivo"),
    XiaoMi("Xiaomi"),
    HMS("HMS"),
    Bilibili("Bilibili");

    private String m_name;

    PayType(String name) {
        m_name = name;
    }

    /**
     * Exact, case-sensitive match on the label: "none" gives NONE, while "None", "NONE", null or
     * an unknown label gives null.
     */
    public static PayType forName(String name) {
        PayType[] types = values();
        for (PayType type : types) {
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

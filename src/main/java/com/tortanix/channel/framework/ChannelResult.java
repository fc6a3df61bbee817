/*
 * Gives each channel outcome a fixed integer, which getValue passes to the listener and forValue
 * maps back to the constant.
 */
package com.tortanix.channel.framework;

public enum ChannelResult {
    /**
     * Codes are grouped by range: pay results below 2000, init in the 2000s, login in the 3000s
     * and game events in the 5000s. All codes are distinct.
     */
    PAY_VERIFY(0),
    PAY_FAIL(1),
    PAY_CANCEL(2),
    PAY_INIT_FAIL(1003),
    PAY_GET_PRODUCTS_SUCCESS(6),
    PAY_GET_PRODUCTS_FAIL(7),
    PAY_CONSUME_SUCCESS(8),
    PAY_CONSUME_FAIL(9),
    PAY_UNVERIFIED_RECEIPT_LIST(10),
    PAY_WX_NOT_INSTALLED(1004),//not install wx
    PAY_WX_NOT_SUPPORT_PAY(1005),//not support wx
    PAY_PENDING_QUERY(1007),
    PAY_PENDING_VERIFY(1008),
    PAY_CLIENT_QUERY(1009),
    PAY_UNKNOWN(1100),

    INIT_SUCCESS(2000),
    INIT_FAIL(2001),

    LOGIN_SUCCESS(3000),
    LOGIN_FAIL(3001),

    GAME_EXIT(5000),
    GET_USER_INFO(5001),
    GAME_EXIT_CANCEL(5002),

    GAME_PLAYER_ISADULT(5003),

    GAME_SERVICE_COMMON(5004),;

    private int m_value;

    ChannelResult(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public static ChannelResult forValue(int value) {
        for (ChannelResult cr : values()) {
            if (cr.m_value == value) {
                return cr;
            }
        }
        // forValue scans in declaration order and returns null for a code that no constant has,
        // such as 3.
        return null;
    }
}

/*
 * Each level passes the tag, the message and the format arguments unchanged to the method of the
 * same name in the core LogTool, so the ad module writes no log output of its own.
 */
package com.velsavan.ad.common;

/**
 * Ad module logger: hands each line to the core logger.
 */
public class LogTool {

    public static void e(String tag, String msg, Object... args) {
        com.velsavan.core.LogTool.e(tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        com.velsavan.core.LogTool.i(tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        com.velsavan.core.LogTool.d(tag, msg, args);
    }
}

package com.velsavan.ad.common;

/**
 * Ad module logger: formats the message when arguments are given and hands it to the core logger.
 */
public class LogTool {

    public static void e(String tag, String msg, Object... args) {
        com.velsavan.core.LogTool.e(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        com.velsavan.core.LogTool.i(tag, format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        com.velsavan.core.LogTool.d(tag, format(msg, args));
    }

    private static String format(String msg, Object[] args) {
        return args.length == 0 || msg == null ? String.valueOf(msg) : String.format(msg, args);
    }
}

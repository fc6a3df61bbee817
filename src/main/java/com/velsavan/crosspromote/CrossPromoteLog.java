/*
 * Thin wrapper that sends cross-promote messages to LogTool at debug level.
 */
package com.velsavan.crosspromote;

import com.velsavan.core.LogTool;

public class CrossPromoteLog {
    public static void log(String tag, String msg) {
        LogTool.d(tag, msg);
    }
}

package com.velsavan.social.common;

import com.velsavan.social.share.ShareManager;

/**
 * Logs errors only when ShareManager is not in production.
 */

public class LogTool {
    /**
     * Messages are dropped whenever ShareManager reports production, so errors are not visible in
     * release builds.
     */
    public static void e(final String tag, final String msg) {
        if (!ShareManager.getInstance().isProduction()) {
            com.velsavan.core.LogTool.e(tag, msg);
        }
    }
}

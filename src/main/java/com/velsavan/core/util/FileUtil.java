/*
 * Asset helpers: an existence probe and a whole-file text reader, both of which turn an
 * IOException into a plain failure value.
 */
package com.velsavan.core.util;

import android.app.Activity;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from the app's assets folder.
 */
public class FileUtil {
    public static boolean isFileExist(String name, Resources res) {
        try {
            // Existence is tested by opening the asset and closing it at once; any IOException
            // counts as missing.
            res.getAssets().open(name).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The asset's text (UTF-8), or null when it cannot be read.
     */
    public static String loadJsonFile(String name, Activity activity) {
        try (InputStream in = activity.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; an empty asset gives an empty string.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}

package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for UMeng's share SDK (not served by any registry): the picture of a share, written to
 * the app's files so that the receiving app can read it through the app's FileProvider
 * ("<package>.fileprovider", which serves the files dir).
 */
public class UMImage {
    private final Context context;
    private File file;

    /**
     * A null bitmap gives an image with no picture, and the share sends the text alone.
     */
    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        if (bitmap == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "umeng_share");
        dir.mkdirs();
        File out = new File(dir, "share_image.jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            file = out;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The content uri of the picture, or null when there is none.
     */
    public Uri toUri() {
        if (file == null) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}

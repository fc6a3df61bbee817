/*
 * Checks whether the package com.instagram.android is installed and sends an image or video to it.
 * The two send methods differ only in MIME type. Each runs on the UI thread, wraps the file in a
 * FileProvider URI under the caller's authority, grants read access, and starts a SEND intent
 * bound to that package. Errors are only logged, never returned to the caller.
 */
package com.tortanix.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

// 分享到Instagram的帮助类
public class ZenShare_Instagram {
    //====================instagram 分享================================
    public static final int ZenShare_InstagramCheck() {
        // 0 means the package is installed; 1 means getApplicationInfo threw, for example
        // NameNotFoundException.
        int retCode = 1;
        try {
             PackageManager packageManager = Utils.getActivity().getPackageManager();
             packageManager.getApplicationInfo("com.instagram.android", 0);
             retCode = 0;
        } catch (Exception e) {

        }
        return retCode;
    }
    // 分享图片到instagram
    public static final void ZenShare_InstagramImage(final String imagePath, final String authority){
        Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(imagePath);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // authority must name a provider whose paths cover this file. Otherwise
                    // getUriForFile throws IllegalArgumentException, and the only result is a log
                    // line.
                    Uri contentUri = FileProvider.getUriForFile(Utils.getActivity(), authority, file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    // Lets the receiving app read the content URI without holding a storage
                    // permission of its own.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Binding to one package means startActivity throws ActivityNotFoundException
                    // if that app is absent, and the catch only logs it.
                    shareIntent.setPackage("com.instagram.android");
                    Utils.getActivity().startActivity(shareIntent);
                } catch (Exception e) {
                    Log.e("ZenShare", e.getMessage());
                }
            }
        });
    }

    // 分享视频到instagram
    public static final void ZenShare_InstagramVideo(final String videoPath, final String authority){
        Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(videoPath);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    Uri contentUri = FileProvider.getUriForFile(Utils.getActivity(), authority, file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Same package binding as the image path, with the same logged-only failure
                    // when the app is absent.
                    shareIntent.setPackage("com.instagram.android");
                    Utils.getActivity().startActivity(shareIntent);
                } catch (Exception e) {
                    Log.e("ZenShare", e.getMessage());
                }
            }
        });
    }

}

/*
 * Builds and launches a share chooser with text and, if given, one image, then reports the result
 * to a UtilsListener on a new thread. share assembles the text. If an image path is given, it
 * copies that image into one fixed file in the app's external "sharing" directory, reading from
 * the app's assets or from the file system. It then wraps the copy in a FileProvider content URI.
 * Every share reuses that file name, so each new share overwrites the last image, and
 * Utils.setActivity must have been called first.
 */
package com.tortanix.core;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import fr.tvbarthel.intentshare.IntentShare;
import fr.tvbarthel.intentshare.IntentShareListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
* Simple wrapper around the android share intent. Image and text can be shared together.
*/
public class NativeShare
{
    /**
     * Subdirectory of getExternalFilesDir(null) that holds the copied image.
     */
    private static final String SHARED_DIRECTORY = "sharing";
    /**
     * Single target name, so each copy replaces the previous one.
     */
    private static final String SHARED_IMAGE_FILE= "shared_img.png";
    private static final String TAG = "NativeShare";

    private static Activity getActivity()
    {
        return Utils.getActivity();
    }

    /**
     * Initialize the destination directory where share related files (essentially images) are stored.
     * If the directory exists, it is deleted before being recreated.
     */
    private static File initShareDirectory()
    {
        final File sharingDir = new File(getActivity().getExternalFilesDir(null), SHARED_DIRECTORY);
        if (sharingDir.isDirectory())
        {
            sharingDir.delete();
        }
        // Makes sure the directory exists before the caller opens its output file. The boolean
        // result is not checked, so a failure shows up later as an exception in the caller's copy.
        sharingDir.mkdirs();
        return sharingDir;
    }

    /**
     * Copy the asset at the given path into the share directory and return its FileProvider URI.
     */
    private static Uri getAssetsUri(String imagePath) {
        final File sharingDir = initShareDirectory();
        Uri contentUri = null;
        final File sharingFile = new File(sharingDir, SHARED_IMAGE_FILE);
        // openFd opens the asset by its path inside the APK's assets. It works only for assets
        // stored uncompressed; a compressed asset throws here, and the method returns null.
        try (final InputStream inputGameFile = getActivity().getAssets().openFd(imagePath).createInputStream();
             final FileOutputStream shareOutputStream = new FileOutputStream(sharingFile)) {
            // Copies in 1 KB chunks and closes both streams itself.
            copyFile(inputGameFile, shareOutputStream);
            final String packageName = getActivity().getPackageName();
            final String providerName = packageName + ".fileprovider";
            // The authority must match a FileProvider declared in the manifest whose paths include
            // the sharing directory. Otherwise getUriForFile throws IllegalArgumentException,
            // which the catch turns into a null result.
            contentUri = FileProvider.getUriForFile(getActivity(), providerName, sharingFile);
        } catch (Exception exception) {
            Log.e(TAG, "Fail to write bitmap inside the temp file." + exception);
            return null;
        }
        return contentUri;
    }

    /**
     * Copy the file at the given path into the share directory and return its FileProvider URI.
     * The returned uri is supposed to be passed to the share intent.
     */
    private static Uri getExternalUri(String imagePath) {
        final File sharingDir = initShareDirectory();
        Uri contentUri = null;
        final File sharingFile = new File(sharingDir, SHARED_IMAGE_FILE);
        // share routes here only paths that contain the app's package name; they are opened as
        // ordinary files.
        final File gameFile = new File(imagePath);
        try (final InputStream inputGameFile = new FileInputStream(gameFile);
             final FileOutputStream shareOutputStream = new FileOutputStream(sharingFile)) {
            copyFile(inputGameFile, shareOutputStream);
            final String packageName = getActivity().getPackageName();
            final String providerName = packageName + ".fileprovider";
            contentUri = FileProvider.getUriForFile(getActivity(), providerName, sharingFile);
        } catch (Exception exception) {
            Log.e(TAG, "Fail to copy file.");
            return null;
        }
        return contentUri;
    }

    private static boolean copyFile(File src, File dst) {
        try (InputStream inputGameFile = new FileInputStream(src);
             OutputStream outputShareFile = new FileOutputStream(dst)) {
            byte[] buffer = new byte[1024];
            int nrOfBytes = -1;
            while ((nrOfBytes = inputGameFile.read(buffer)) > 0) {
                outputShareFile.write(buffer, 0, nrOfBytes);
            }
            return true;
        }catch (Exception e){
            Log.e(TAG, "Fail to copy file.");
            return false;
        }
    }

    /**
     * Reads until read returns 0 or -1, then closes both streams, so callers must not reuse them
     * afterwards.
     */
    private static void copyFile(InputStream in, OutputStream out)throws Exception{
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) > 0){
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * Calls back on a fresh background thread, not on the caller's or the UI thread. The message
     * is "0:" or "1:" followed by desc: a share completed to package p gives "0:p", and a cancel
     * gives "1:unknown". A null listener gets nothing.
     */
    private static void onNativeShareDone(final UtilsListener listener, final boolean isSuccess, final String desc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = isSuccess ? "0" : "1";
                if (listener != null)
                    listener.onShareResult(result+":"+desc);
            }
        }).start();
    }

    /**
     * A null argument throws NullPointerException at isEmpty, and the catch reports it as
     * "1:native error: ...". For the image, a path that contains the app's package name is read as
     * a file; any other path is treated as an asset path.
     */
    public static void share(String title, String subject, String uri,  String imagePath, final UtilsListener listener) {
        try{
            if (title.isEmpty()) title = "";
            if (subject.isEmpty()) subject = "";
            if (uri.isEmpty()) uri = "";
            // The parts are joined by single spaces, so "T", "S", "u" gives "T S u", and three
            // empty parts give two spaces.
            final String shareText = title + " " + subject + " " + uri;
            IntentShare shareBuilder = IntentShare
                    .with(getActivity())
                    .text(shareText)
                    .mailSubject(title)
                    .mailBody(subject + " " + uri)
                    .twitterBody(shareText)
                    .addExtraProvider(new IntentShare.ExtraProvider("com.facebook.katana")
                            .disableImage())
                    .addExtraProvider(new IntentShare.ExtraProvider("com.facebook.orca")
                            .disableImage());
            // A failed copy returns null and leaves the share text-only instead of aborting it.
            if (!imagePath.isEmpty())
            {
                if (imagePath.contains(getActivity().getApplicationContext().getPackageName())){
                    Uri contentUri = getExternalUri(imagePath);
                    if (contentUri != null)
                    {
                        shareBuilder.image(contentUri);
                    }
                }else {
                    Uri contentUri =  getAssetsUri(imagePath);
                    if (contentUri != null)
                    {
                        shareBuilder.image(contentUri);
                    }
                }
            }
            // deliver starts the share. onCompleted receives the chosen target's package name,
            // which becomes the callback description.
            shareBuilder.listener(new IntentShareListener() {
                @Override
                public void onCompleted(String packageName) {
                    NativeShare.onNativeShareDone(listener, true, packageName);
                }

                @Override
                public void onCanceled() {
                    NativeShare.onNativeShareDone(listener, false, "unknown");
                }
            }).deliver();
        } catch (Exception e){
            NativeShare.onNativeShareDone(listener, false, "native error: "+e.toString());
            Log.e(TAG, "incorrect share info: " + e);
        }

     }
}

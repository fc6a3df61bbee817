/*
 * Copies an image or video file into the shared DCIM album or the Movies folder, registers the
 * copy with the media scanner and deletes the source, then reports the outcome to a UtilsListener.
 * Writing needs WRITE_EXTERNAL_STORAGE. When the permission isn't granted, saveMedia caches the
 * listener in a static field, requests it and returns without saving. onRequestPermissionsResult
 * must then receive the activity's permission results, and it tells that listener whether the
 * grant succeeded so the caller can retry. Every listener callback runs on a newly started thread.
 */
package com.tortanix.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeGallery {
    private static final String TAG = "NativeGallery";
    /**
     * Holds one pending listener; a second request made before the first result arrives replaces
     * it.
     */
    static private UtilsListener m_cachedListener;
    private static final int REQUEST_CODE_FOR_WRITE_CHECK = 32541;

    /**
     * Streams in 1 KB chunks and returns false on any exception, which can leave a partially
     * written dst file behind.
     */
    private static boolean copyFile(File src, File dst)
    {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "Fail to copy file.");
            return false;
        }

        return true;
    }

    private static File initFolder(String folderName)
    {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), folderName);
        // The mkdirs result isn't checked, so a folder that can't be created shows up later as a
        // copy failure.
        if(!folder.isDirectory()){
            folder.mkdirs();
        }
        return folder;
    }

    private static void OnSaveDone(final boolean isImage, final boolean success,final  UtilsListener listener)
    {
        // Callbacks run on a fresh thread, never on the caller's, so listeners can't assume they
        // are on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSucceedInSavingToGallery(isImage);
                } else {
                    listener.onFailedToSaveToGallery(isImage);
                }
            }
        }).start();
    }

    /**
     * Returns true only if the permission is already held. Otherwise it caches the listener and
     * starts the request, and the answer arrives later through onRequestPermissionsResult.
     */
    private static boolean permissionCheck(UtilsListener listener)
    {
        boolean granted = ContextCompat.checkSelfPermission( Utils.getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if(!granted){
            //缓存回调，等待权限申请结果
            m_cachedListener = listener;
            ActivityCompat.requestPermissions(Utils.getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_FOR_WRITE_CHECK);
        }
        return granted;
    }

    public final static void saveMedia(String albumName, String mediaPath, boolean isImage, final UtilsListener listener)
    {
        //申请权限
        if(!permissionCheck(listener)) return;
        //初始化保存目录
        File folder = (isImage) ? initFolder(albumName) :
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        //获取文件名称
        String fileName = mediaPath.substring(mediaPath.lastIndexOf("/")+1);
        File sf = new File(mediaPath);
        File df = new File(folder, fileName);
        if (copyFile(sf, df)){
            // The scan's completion callback is empty, so success is reported straight away
            // without waiting for the scan to finish.
            MediaScannerConnection.scanFile(Utils.getActivity(),
                    new String[]{df.getPath()} ,null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {

                        }
                    });
            // The source is deleted only after a successful copy, and the delete's result is
            // ignored.
            sf.delete();
            //回调
            OnSaveDone(isImage,true,listener);
        }
        else {
            OnSaveDone(isImage,false,listener);
        }
    }

    public static void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Results that arrive with no cached listener are ignored.
        if(m_cachedListener == null) return;
        if (requestCode == REQUEST_CODE_FOR_WRITE_CHECK) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Permissions and grant results are matched by position: grantResults[i] belongs
                // to permissions[i].
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is rechecked on the new thread and cleared after
                                // one callback, so each request reports only once.
                                if ( m_cachedListener != null ) {
                                    m_cachedListener.onSucceedInGrantingPermissionToGallery();
                                    m_cachedListener = null;
                                }
                            }
                        }).start();

                    }
                    else
                        {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(m_cachedListener != null)
                                    {
                                        m_cachedListener.onFailedToGrantPermissionToGallery();
                                        m_cachedListener = null;
                                    }
                                }
                            }).start();
                        }
                }
            }
        }
    }
}

/*
 * Checks saving images and videos to the public gallery through Utils, which requests
 * write-storage permission when it is missing and reports each outcome to the listener. media()
 * writes a two-byte file in app storage to serve as the source. The activity must forward
 * permission answers for the gallery's request code to the listener and ignore answers for other
 * codes.
 */
package com.tortanix.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final UnityHost unity = new UnityHost();
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String media(String name) throws Exception {
        File file = new File(unity.activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{7, 7});
        }
        return file.getPath();
    }

    @Test
    public void saveAsksForThePermissionAndTheActivityForwardsTheAnswer() throws Exception {
        // Without the permission, saving first asks for WRITE_EXTERNAL_STORAGE through the
        // activity.
        Utils.saveImageToGallery(media("shot.png"), "MyStory", unity.listener);
        assertArrayEquals(WRITE, shadowOf(unity.activity).getLastRequestedPermission().requestedPermissions);
        // The pays' own request (1002) is not the gallery's.
        unity.activity.onRequestPermissionsResult(1002, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only the gallery's request code 32541 reaches the listener, and the queue stays empty
        // afterwards, so the other answer produced nothing.
        unity.activity.onRequestPermissionsResult(32541, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("onSucceedInGrantingPermissionToGallery null", unity.next());
        assertNull(unity.heard.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void imagesLandInTheAlbumAndVideosInMovies() throws Exception {
        Utils.saveVideoToGallery(media("clip.mp4"), "MyStory", unity.listener);
        // A denial is reported as a failed grant rather than a failed save.
        unity.activity.onRequestPermissionsResult(32541, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("onFailedToGrantPermissionToGallery null", unity.next());
        // Once the permission is held, saving runs at once: images land in DCIM/MyStory, the
        // callback flag true marks an image, and the source is moved, since it no longer exists.
        shadowOf(unity.activity.getApplication()).grantPermissions(WRITE);
        String shot = media("shot.png");
        Utils.saveImageToGallery(shot, "MyStory", unity.listener);
        assertEquals("onSucceedInSavingToGallery [true]", unity.next());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyStory/shot.png");
        assertEquals(2, saved.length());
        assertFalse(new File(shot).exists());

        // The test creates the Movies folder before saving; the video lands at its top level
        // without the album folder, and the callback flag is false.
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        Utils.saveVideoToGallery(media("clip.mp4"), "MyStory", unity.listener);
        assertEquals("onSucceedInSavingToGallery [false]", unity.next());
        assertEquals(2, new File(movies, "clip.mp4").length());

        // A missing source file is reported as a failed save, still flagged false for a video.
        Utils.saveVideoToGallery(new File(unity.activity.getFilesDir(), "gone.mp4").getPath(), "MyStory", unity.listener);
        assertEquals("onFailedToSaveToGallery [false]", unity.next());
    }
}

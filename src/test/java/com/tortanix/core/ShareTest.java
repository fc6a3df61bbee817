/*
 * Checks sharing: Utils.nativeShare wraps a send intent in a system chooser and reports the result
 * to the listener, while the Instagram, Pinterest and Line helpers build intents for those apps.
 * Files are shared through the app's FileProvider authority, and a path may also name a bundled
 * asset. A chosen target comes back through the chooser's IntentSender, and returning to the game
 * with no choice reported counts as a cancel.
 */
package com.tortanix.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final UnityHost unity = new UnityHost();

    private File screenshot() throws Exception {
        // Placed in external app files, where the FileProvider serves it, as the read-back of
        // three bytes shows.
        File shot = new File(unity.activity.getExternalFilesDir(null), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        return shot;
    }

    private Intent chooser() {
        Intent chooser = shadowOf(unity.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void nativeShareOfAFileStartsTheChooserAndReportsTheChoice() throws Exception {
        File shot = screenshot();
        Utils.nativeShare("Story", "Read it", "https://example.org/s", shot.getPath(), unity.listener);
        Intent chooser = chooser();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Title, text and link are joined with single spaces.
        assertEquals("Story Read it https://example.org/s", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Story", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.liuxingames.mystory.fileprovider", image.getAuthority());
        assertEquals(3, unity.activity.getContentResolver().openInputStream(image).available());
        // The replacement extras give the Facebook app a null stream, so that target receives no
        // image.
        Bundle facebook = chooser.getBundleExtra(Intent.EXTRA_REPLACEMENT_EXTRAS).getBundle("com.facebook.katana");
        assertTrue(facebook.containsKey(Intent.EXTRA_STREAM));
        assertNull(facebook.getParcelable(Intent.EXTRA_STREAM));

        IntentSender chosen = null;
        // The chooser's callback sender is found by type among its extras, whichever key holds it.
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) chosen = (IntentSender) chooser.getExtras().get(key);
        }
        // Reporting a chosen component gives result 0 followed by that component's package.
        chosen.sendIntent(unity.activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.whatsapp", "Share")), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onShareResult [0:com.whatsapp]", unity.next());
    }

    @Test
    public void nativeShareOfAnAssetReportsACancelWhenTheGameComesBack() throws Exception {
        // A relative path that is not a file is read as an asset; empty text and link still leave
        // both separating spaces.
        Utils.nativeShare("Story", "", "", "notification/icon.png", unity.listener);
        Intent send = chooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Story  ", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Pausing and resuming with no choice reported yields 1:unknown.
        unity.game.pause().resume();
        assertEquals("onShareResult [1:unknown]", unity.next());

        // A null title fails inside nativeShare and is reported as 1 with a native error message.
        Utils.nativeShare(null, "", "", "", unity.listener);
        assertTrue(unity.next().startsWith("onShareResult [1:native error: "));
    }

    @Test
    public void instagramPinterestAndLineShares() throws Exception {
        // Each check returns 1 while its app is absent and 0 once the package is installed.
        assertEquals(1, ZenShare_Instagram.ZenShare_InstagramCheck());
        assertEquals(1, ZenShare_Pinterest.ZenShare_PinterestCheck());
        for (String name : new String[]{"com.instagram.android", "com.pinterest"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            shadowOf(unity.activity.getPackageManager()).installPackage(installed);
        }
        assertEquals(0, ZenShare_Instagram.ZenShare_InstagramCheck());
        assertEquals(0, ZenShare_Pinterest.ZenShare_PinterestCheck());

        String shot = screenshot().getPath();
        ZenShare_Instagram.ZenShare_InstagramImage(shot, "com.liuxingames.mystory.fileprovider");
        ZenShare_Pinterest.ZenShare_PinterestLocalImage(shot, "com.liuxingames.mystory.fileprovider", "My pin");
        ZenShare_Pinterest.ZenShare_PinterestURL("https://example.org/a?b=1", "https://example.org/p.png", "A & B");
        shadowOf(Looper.getMainLooper()).idle();
        // The intents come back in the reverse of the call order, so the link pin is read first.
        Intent pinLink = shadowOf(unity.activity).getNextStartedActivity();
        Intent pin = shadowOf(unity.activity).getNextStartedActivity();
        Intent instagram = shadowOf(unity.activity).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("com.liuxingames.mystory.fileprovider", ((Uri) instagram.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals("com.pinterest", pin.getPackage());
        assertEquals("My pin", pin.getStringExtra("com.pinterest.EXTRA_DESCRIPTION"));
        assertEquals("A & B", pinLink.getData().getQueryParameter("description"));
        assertEquals("https://example.org/a?b=1", pinLink.getData().getQueryParameter("url"));

        MyUtils.lineShare("img", "Hi there", "", "");
        Intent line = shadowOf(unity.activity.getApplication()).getNextStartedActivity();
        assertEquals("line://msg/text/Hi+there", line.getDataString());
        assertTrue((line.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}

/*
 * Drives the CN UnityWrapper the way the game calls it. init runs with production set and a
 * listener that queues success or failed, then isInstall, isSupport and shareToPlatform are called
 * with integer platform codes. Share intents are read from the game activity's recorded starts for
 * result. Results are fed back through onActivityResult of UnityWrapper or ZenApp. The main looper
 * must be idled before starts or answers are read, and result then waits on the queue for the
 * listener's answer.
 */
package com.velsavan.social.cn.wrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.velsavan.core.ZenApp;
import com.velsavan.social.SocialTestSupport;
import com.velsavan.social.share.ShareListener;
import com.velsavan.social.share.ShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest {
    private Activity game;
    /**
     * Holds listener answers in arrival order. A blocking queue lets result wait for one within a
     * time limit.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        game = SocialTestSupport.startGame();
        UnityWrapper.init(game, true, new ShareListener() {
            @Override
            public void shareSuccessCallback() {
                results.add("success");
            }

            @Override
            public void shareFailedCallback() {
                results.add("failed");
            }
        });
        // Lets work posted by init run before each test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String result() throws Exception {
        return result(5000);
    }

    /**
     * Idles the main looper first so posted callbacks run, then waits up to millis. null means no
     * answer came in time.
     */
    private String result(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return results.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** The next share sent, past the share's permission requests. */
    private ShadowActivity.IntentForResult sent() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next;
        // Starts for result that are not ACTION_SEND, such as permission requests, are skipped.
        // null comes back when no share was sent.
        do {
            next = shadowOf(game).getNextStartedActivityForResult();
        } while (next != null && !Intent.ACTION_SEND.equals(next.intent.getAction()));
        return next;
    }

    @Test
    public void initReadsConfigAndLoadsUMengProvider() {
        assertTrue(ShareManager.getInstance().isInitialized());
        assertTrue(ShareManager.getInstance().isProduction());
        assertTrue(ShareManager.getInstance().validateModule().getIssues().isEmpty());
    }

    @Test
    public void isInstallAndIsSupportFollowTheAppsOnTheDevice() throws Exception {
        // Codes 0 to 4 are checked. With no app installed, none is installed or supported.
        for (int platform = 0; platform <= 4; platform++) {
            assertFalse(UnityWrapper.isInstall(platform));
            assertFalse(UnityWrapper.isSupport(platform));
        }
        SocialTestSupport.installApp("com.tencent.mm");
        for (int platform = 0; platform <= 4; platform++) {
            // Codes 1 to 3 all depend on com.tencent.mm, so installing it turns on exactly those
            // three while 0 and 4 stay off.
            boolean wechat = platform >= 1 && platform <= 3;
            assertEquals(wechat, UnityWrapper.isInstall(platform));
            assertEquals(wechat, UnityWrapper.isSupport(platform));
        }
        // A code outside the known range answers false rather than throwing.
        assertFalse(UnityWrapper.isInstall(2001));
    }

    @Test
    public void shareToEachInstalledAppSendsTextAndImageAndHearsSuccess() throws Exception {
        File image = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // com.tencent.mm is installed twice, once each for codes 1 and 2. installApp tolerates the
        // repeat.
        String[] apps = {"com.sina.weibo", "com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq"};
        int[] platforms = {0, 1, 2, 4};
        for (int i = 0; i < platforms.length; i++) {
            SocialTestSupport.installApp(apps[i]);
            UnityWrapper.shareToPlatform(platforms[i], "title", "content", image.getPath());
            ShadowActivity.IntentForResult share = sent();
            assertEquals(Intent.ACTION_SEND, share.intent.getAction());
            assertEquals(apps[i], share.intent.getPackage());
            assertEquals("title", share.intent.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("content", share.intent.getStringExtra(Intent.EXTRA_TEXT));
            Uri stream = share.intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream Uri comes from a FileProvider with this authority, so the image is handed
            // over as a content Uri and not as a file path.
            assertEquals("com.liuxingames.mystory.fileprovider", stream.getAuthority());
            // A new UnityWrapper instance routes the result, so the pending share is not held in
            // the instance that sent it. RESULT_OK with the share's request code reports success.
            new UnityWrapper().onActivityResult(share.requestCode, Activity.RESULT_OK, null);
            assertEquals("success", result());
        }
    }

    @Test
    public void threeArgumentShareSendsTitleAsSubjectAndContentAsText() throws Exception {
        SocialTestSupport.installApp("com.tencent.mobileqq");
        // Without an image path, the share still carries the subject and the text.
        UnityWrapper.shareToPlatform(4, "title", "content");
        Intent share = sent().intent;
        assertEquals("title", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingAppOrUnknownPlatformFailsAtOnce() throws Exception {
        // Nothing is installed for code 0, so the listener hears failed at once.
        UnityWrapper.shareToPlatform(0, "title", "content");
        assertEquals("failed", result());
        SocialTestSupport.installApp("com.tencent.mm");
        // Code 3 fails even with its package installed, and the assertNull below shows no share
        // intent went out for either call.
        UnityWrapper.shareToPlatform(3, "title", "content");
        assertEquals("failed", result());
        assertNull(sent());
    }

    @Test
    public void activityResultsReachUMengThroughWrapperAndZenApp() throws Exception {
        SocialTestSupport.installApp("com.tencent.mm");
        UnityWrapper.shareToPlatform(1, "title", "content");
        int requestCode = sent().requestCode;
        // A request code other than the share's is ignored, so 300 ms pass with no answer.
        ZenApp.getInstance().onActivityResult(requestCode + 1, Activity.RESULT_OK, null);
        assertNull(result(300));
        // ZenApp forwards the result, and RESULT_CANCELED reports failed.
        ZenApp.getInstance().onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("failed", result());
        // Once answered, the request is closed: a second result for the same code brings no
        // answer.
        new UnityWrapper().onActivityResult(requestCode, Activity.RESULT_OK, null);
        assertNull(result(300));
    }
}

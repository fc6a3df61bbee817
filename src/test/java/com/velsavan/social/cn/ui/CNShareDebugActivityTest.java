/*
 * Checks the debug screen of the CN social wrapper. showDebugView starts CNShareDebugActivity,
 * which lists the social config and an installed or not-installed state per platform. A button
 * beside a platform state shares a screenshot. Only com.tencent.mm is installed, so the sina row
 * shows the not-installed text and the two rows tied to that package show the installed text.
 */
package com.velsavan.social.cn.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavan.social.SocialTestSupport;
import com.velsavan.social.cn.R;
import com.velsavan.social.cn.wrapper.UnityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CNShareDebugActivityTest {
    @Test
    public void showDebugViewShowsConfigAndStatesAndSharesScreenshot() throws Exception {
        Activity game = SocialTestSupport.startGame();
        SocialTestSupport.installApp("com.tencent.mm");
        UnityWrapper.init(game, false, null);
        UnityWrapper.showDebugView();
        // The main looper is idled so work posted by showDebugView has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CNShareDebugActivity.class.getName(), started.getComponent().getClassName());

        CNShareDebugActivity debug = Robolectric.buildActivity(CNShareDebugActivity.class, started).setup().get();
        assertTrue(((TextView) debug.findViewById(R.id.social_config)).getText().toString().contains("\"share_config\""));
        assertEquals("未安装/不支持", ((TextView) debug.findViewById(R.id.sina_desc)).getText().toString());
        assertEquals("已安装/支持", ((TextView) debug.findViewById(R.id.wechat_desc)).getText().toString());
        assertEquals("已安装/支持", ((TextView) debug.findViewById(R.id.wechat_tl_desc)).getText().toString());

        ((ViewGroup) debug.findViewById(R.id.wechat_tl_desc).getParent()).getChildAt(0).performClick();
        Intent share = shadowOf(debug).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The screenshot is written as zen_social_test.jpg in the external cache dir. A non-zero
        // length shows it was saved before the share went out.
        assertTrue(new File(debug.getExternalCacheDir(), "zen_social_test.jpg").length() > 0);
    }
}

package com.velsavan.crosspromote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.wrapper.AdTestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoteTest {
    @Test
    public void showCrossPromoteAdOpensThePageThatCloseClosesAndTheActivityReleases() throws Exception {
        AdTestGame.start();
        AdManager.getInstance().showCrossPromoteAd();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrossPromoteActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication().getAssets().open("cross_promote.html").read() > 0);

        ActivityController<CrossPromoteActivity> page = Robolectric.buildActivity(CrossPromoteActivity.class, intent).setup();
        ViewGroup container = page.get().findViewById(R.id.cp_container);
        WebView web = (WebView) container.getChildAt(0);
        assertEquals("file:///android_asset/cross_promote.html", shadowOf(web).getLastLoadedUrl());

        page.get().findViewById(R.id.cp_close).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals(0, container.getChildCount());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}

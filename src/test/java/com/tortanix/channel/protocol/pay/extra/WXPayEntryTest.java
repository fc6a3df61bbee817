/*
 * Checks the Weixin pay entry point: that the activity launched under the package's wxapi name
 * resolves to WXPayBaseEntryActivity, that each PayResp error code becomes a listener callback,
 * and that the entry finishes itself afterwards. The first test records listener calls through a
 * proxy queue as the channel tests do, the second clears the manager singleton to see the entry
 * cope on its own, and the third checks that the refresh broadcast leads to an app registration
 * attempt.
 */
package com.tortanix.channel.protocol.pay.extra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.IChannelListener;
import com.tortanix.core.TortaNixUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryTest {
    @Test
    public void weixinPayResultDeliveredToTheEntryReachesTheListener() throws Exception {
        TortaNixUnityActivity game = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        ChannelManager.getInstance().setChannelListener((IChannelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IChannelListener.class}, (proxy, method, args) -> heard.add(method.getName() + " " + Arrays.toString(args))));
        // The package's .wxapi.WXPayEntryActivity is an alias whose targetActivity is the base
        // entry class.
        Intent fromWeixin = new Intent().setClassName(game.getPackageName(), game.getPackageName() + ".wxapi.WXPayEntryActivity");
        ActivityInfo entryInfo = game.getPackageManager().resolveActivity(fromWeixin, 0).activityInfo;
        assertEquals(WXPayBaseEntryActivity.class.getName(), entryInfo.targetActivity);
        // errCode 0 maps to code 0, -2 to 2 and -1 to 1; the first two echo extData o7 as orderId,
        // while the failure carries the raw errCode as errorCode.
        int[] codes = {0, -2, -1};
        String[] answers = {"onPayFinished [Weixin, 0, ", "onPayFinished [Weixin, 2, ", "onPayFinished [Weixin, 1, "};
        for (int i = 0; i < codes.length; i++) {
            // A new entry is built for each code, since each one finishes after handling its
            // response.
            WXPayBaseEntryActivity entry = Robolectric.buildActivity(WXPayBaseEntryActivity.class, fromWeixin).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            resp.extData = "o7";
            entry.onResp(resp);
            String answer = heard.poll(5, TimeUnit.SECONDS);
            assertTrue(answer, answer.startsWith(answers[i]) && answer.contains(i < 2 ? "\"orderId\":\"o7\"" : "\"errorCode\":\"-1\""));
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void entryWithoutWeixinPayFinishesAndTakesNewIntents() throws Exception {
        Field instance = ChannelManager.class.getDeclaredField("m_Instance");
        instance.setAccessible(true);
        // With the manager singleton cleared, setup alone finishes the entry, and a later new
        // intent is still handled without throwing.
        instance.set(null, null);
        ActivityController<WXPayBaseEntryActivity> entry = Robolectric.buildActivity(WXPayBaseEntryActivity.class).setup();
        assertTrue(entry.get().isFinishing());
        entry.newIntent(new Intent());
    }

    @Test
    public void appRegisterRegistersTheAppAgainWhenWeixinRefreshes() {
        TortaNixUnityActivity game = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        ShadowLog.clear();
        // The refresh action is sent only to this package, and idling the main looper lets the
        // receiver run before the logs are read.
        game.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(game.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Weixin is not installed here, so the SDK logs the registration it was asked for as refused.
        boolean registered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) registered |= item.msg.startsWith("register app failed");
        assertTrue(registered);
    }
}

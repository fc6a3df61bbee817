package com.tortanix.core;

import com.liuxingames.mystory.R;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Does Unity's part for the tests: starts the app and its activity and hands them to the SDK. */
class UnityHost {
    final TortaNixUnityActivity activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
    final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    /** A proxy, as Unity hands in, that records each call as "method [args]". */
    final UtilsListener listener = (UtilsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{UtilsListener.class}, (proxy, method, args) -> heard.add(method.getName() + " " + Arrays.toString(args)));

    UnityHost() {
        Utils.setActivity(activity);
        UnityPlayer.currentActivity = activity;
        UnityPlayer.sentMessages.clear();
        AppConfig.notifyIconRes = R.drawable.notify_icon;
        AppConfig.appIconRes = R.mipmap.app_icon;
    }

    String next() throws InterruptedException {
        return heard.poll(5, TimeUnit.SECONDS);
    }
}

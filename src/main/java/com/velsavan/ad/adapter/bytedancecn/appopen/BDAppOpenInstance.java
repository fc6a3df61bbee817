/*
 * Loads a TT splash ad as an app-open ad and maps the SDK's callbacks onto the base class's load,
 * open, click and close events. cacheImpl sizes the request from the screen in dp, using the
 * static helpers to measure width, real height and the status bar. It stores the loaded ad only in
 * onSplashAdLoad. showImpl and isReady depend on that stored ad, so a load must finish before a
 * show can succeed. releaseAd detaches the splash view and clears the ad, and the next show then
 * needs a new cacheImpl.
 */
package com.velsavan.ad.adapter.bytedancecn.appopen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDance;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AppOpenInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.NotchTool;

/**
 * App-open ad built on the TT splash ad. On show, the splash view is added to the current
 * activity's content view; on release it is removed from where it was added.
 */
public class BDAppOpenInstance extends AppOpenInstance {
    /**
     * Passed to loadSplashAd as the load timeout and reported in milliseconds in the timeout
     * messages.
     */
    private static final int AD_TIME_OUT = 3000;
    /**
     * Set in onSplashAdLoad and cleared in releaseAd; null means no ad is loaded.
     */
    private TTSplashAd appOpenAd;

    public BDAppOpenInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    /**
     * Divides the width in pixels by the density and adds 0.5 without truncating. For example,
     * 1080 px at density 3.0 gives 360.5 dp.
     */
    public static float getScreenWidthDp(Context context) {
        //像素密度
        float scale = context.getResources().getDisplayMetrics().density;
        //防止密度过小导致除0的无意义操作
        scale = scale > 0 ? scale : 1;

        return context.getResources().getDisplayMetrics().widthPixels / scale + 0.5f;
    }

    /**
     * Adds 0.5 before the int cast so that positive values round to the nearest dp. For example,
     * 1000 px at density 3.0 gives 333.33 + 0.5, which becomes 333.
     */
    public static int px2dip(Context context, float pxValue) {
        //px 表示像素; dip 表示密度单位,密度是dpi; dpi 表示(dot pre inch)每英寸上有多少个像素点
        //像素密度
        float scale = context.getResources().getDisplayMetrics().density;
        //防止密度过小导致除0的无意义操作
        scale = scale > 0 ? scale : 1;

        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * On API 17 and later, getRealMetrics reports the full display height, including system bar
     * areas. Older versions fall back to getMetrics.
     */
    public static int getRealHeight(Context context) {
        /**
         *  WindowMananger，这是一个接口，它继承至ViewManager，对窗口进行管理。
         *  getDefaultDisplay()方法用于获得Activity的屏幕信息。
         */
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); //获取窗口管理器
        Display display = wm.getDefaultDisplay();   //获取Activity对应的窗口并获取其屏幕相关信息

        /**
         * 定义DisplayMetrics这个类，里面有大量描述屏幕分辨率的公开成员变量。
         */
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }

        return dm.heightPixels;
    }

    /**
     * Looks up the platform dimen status_bar_height and returns 0 when the resource id is 0,
     * meaning the resource was not found.
     */
    public static float getStatusBarHeight(Context context) {
        int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        float height = 0;
        if (resourceId > 0) {
            height = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Hides the navigation bar as a side effect before measuring. On notch screens the status bar
     * height is subtracted: for example, 2340 px minus 90 px at density 3.0 gives 750 dp, while
     * the same screen without a notch gives 780 dp.
     */
    public static float getHeight(Activity activity) {
        BDAppOpenInstance.hideBottomUIMenu(activity);
        int height = BDAppOpenInstance.getRealHeight(activity);
        if (NotchTool.hasNotchScreen(activity)) {
            return px2dip(activity, (height - BDAppOpenInstance.getStatusBarHeight(activity)));
        }
        return px2dip(activity, height);
    }

    /**
     * Does nothing for a null activity or before KitKat. Any exception is printed and swallowed,
     * so callers continue regardless.
     */
    public static void hideBottomUIMenu(Activity activity) {
        if (activity == null) {
            return;
        }
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = activity.getWindow().getDecorView();
                //隐藏虚拟按键，并且全屏
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(flags);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when no TTAdNative is available. Otherwise it returns true at once and
     * reports the outcome later through the listener callbacks. It needs AdManager's activity to
     * be non-null for the orientation and size reads.
     */
    @Override
    public boolean cacheImpl() {
        TTAdNative adNative = PartnerInstanceByteDance.getTTAdNative();
        if (adNative == null) {
            onAdLoadFailed("loadAppOpen for " + adunit.id + " failed with error bytedance not init yet.");
            return false;
        }

        // Any orientation other than landscape, including undefined, requests a vertical splash.
        boolean isVertical = AdManager.getInstance().getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        float width = getScreenWidthDp(AdManager.getInstance().getActivity());
        float height = getHeight(AdManager.getInstance().getActivity());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adunit.id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(isVertical ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL)
                .setExpressViewAcceptedSize(width, height)
                .build();

        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                LogTool.e("ZAD:","loadAppOpen for " + adunit.id + " failed with error, code:" + code + " message: " + message);
                onAdLoadFailed(message);
            }
            @Override
            public void onTimeout() {
                LogTool.e("ZAD:","loadAppOpen for " + adunit.id + " failed with timeout " + AD_TIME_OUT + " ms");
                onAdLoadFailed("loadAppOpen for " + adunit.id + " failed with timeout " + AD_TIME_OUT + " ms");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                appOpenAd = ad;
                // The interaction listener is attached before success is reported, so show-time
                // events are routed as soon as the ad is displayed.
                appOpenAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // The call is qualified because the anonymous listener's own
                        // onAdClicked(View, int) hides the outer no-argument method.
                        BDAppOpenInstance.this.onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        onAdOpened();
                    }

                    @Override
                    public void onAdSkip() {
                        onAdClosed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        onAdClosed();
                    }
                });

                onAdLoadSucceed();
            }
        }, AD_TIME_OUT);

        return true;
    }

    /**
     * Requires a loaded splash ad in addition to the base class's own readiness check.
     */
    @Override
    public boolean isReady() {
        return appOpenAd != null && super.isReady();
    }

    /**
     * Uses appOpenAd directly, so it relies on a completed load. It returns false when no activity
     * is current. Otherwise it appends the splash view as the last child of the content view,
     * which draws it on top.
     */
    @Override
    protected boolean showImpl() {
        //获取SplashView
        View view = appOpenAd.getSplashView();
        //把SplashView 添加到ViewGroup中
        if (AdManager.getInstance().getCurrentActivity() != null) {
            ViewGroup rootGroup = AdManager.getInstance().getCurrentActivity().findViewById(android.R.id.content);
            rootGroup.addView(view);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void releaseAd() {
        if (appOpenAd != null) {
            // Removed from the view it was added to, whichever activity is current now.
            View view = appOpenAd.getSplashView();
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            appOpenAd = null;
        }
    }

    @Override
    protected long getValidityPeriod() {
        return 24 * 3600 * 1000L;
    }
}

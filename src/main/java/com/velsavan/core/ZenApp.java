/*
 * Acts as the process-wide entry point that other code reaches through getInstance, holding the
 * main Activity, core settings, production flag and consent handler set by the first init call.
 * Consent, privacy-policy and dialog requests are checked and then posted to the UI thread, or
 * handed to ZenHTMLActivity. The China-mainland check runs on a shared fixed thread pool, and the
 * in-app review request chains two Play Core tasks. Activity results are fanned out to every
 * module registered with ZenModuleManager, and several members read the stored activity, so init
 * must run before them.
 */
package com.velsavan.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.velsavan.core.rate.ReviewCallback;
import com.velsavan.core.ui.ZenHTMLActivity;
import com.velsavan.core.util.CoreSetting;
import com.velsavan.core.util.DeviceTool;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main module of tortanix.
 */
public class ZenApp {
    /**
     * Size of the fixed pool below; with 5 threads, at most five submitted tasks run at once and
     * the rest wait in the pool's queue.
     */
    private static final int TORTANIX_THREAD_POOL_COUNT = 5;

    /**
     * user consent related
     */
    private ZenUserConsent userConsent = new ZenUserConsent();
    /**
     * Stays null until init builds it from the main activity, so callers of getCoreSetting before
     * init receive null.
     */
    private CoreSetting coreSetting = null;
    private boolean isProduction = true;
    private Activity activity = null;
    /**
     * Guards init so that only the first call takes effect.
     */
    private boolean isInited = false;

    /**
     * Created eagerly with the singleton and shared by callers through getExecutorService.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(TORTANIX_THREAD_POOL_COUNT);
    public ExecutorService getExecutorService() {return executorService;}

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the single ZenApp, only
     * on the first getInstance call.
     */
    private static class Holder {
        private static final ZenApp INSTANCE = new ZenApp();
    }

    public static ZenApp getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Gets whether current app is using production environment.
     * @return The boolean result whether current app is using production environment.
     */
    public boolean getIsProduction() {
        return isProduction;
    }

    public Activity getMainActivity(){
        return activity;
    }
    public ZenUserConsent getUserConsent(){return userConsent;}

    /**
     * Later calls return at once, so a second call with a different activity or isProduction value
     * changes nothing.
     */
    public void init( Activity main, boolean isProduction) {
        if(isInited)
            return;
        this.coreSetting = new CoreSetting(main);
        isInited = true;
        this.isProduction = isProduction;
        activity = main;
        this.userConsent.initUserConsent(main, isProduction);
        LogTool.i("ZEN:", "ZenApp initialized... isProduction: %s", String.valueOf(isProduction));
    }

    public CoreSetting getCoreSetting() {
        return coreSetting;
    }

    /**
     * Suppresses the lint warning about reading a hardware identifier; the value comes from
     * Settings.Secure.ANDROID_ID through the given context's resolver.
     */
    @SuppressLint("HardwareIds")
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads versionName for this app's own package through the activity stored by init; returns an
     * empty string if the package lookup throws NameNotFoundException.
     */
    public String getAppVersion() {
        String versionName = "";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public boolean isHTMLDialogShownInOnlyOnceMode(Activity activity, String htmlPath) {
        return ZenHTMLActivity.isHTMLDialogShownInOnlyOnceMode(activity, htmlPath);
    }

    /**
     * Returns false without showing anything for a null activity; differs from
     * showHTMLDialogWithUrl only in passing true rather than false as the second argument.
     */
    public boolean showHTMLDialog(Activity activity, String htmlPath, ZenHTMLListener listener) {
        if (activity == null) return false;
        return ZenHTMLActivity.showHTMLDialog(activity, true, htmlPath, listener);
    }
    public boolean showHTMLDialogWithUrl(Activity activity, String htmlPath, ZenHTMLListener listener) {
        if (activity == null) return false;
        return ZenHTMLActivity.showHTMLDialog(activity, false,  htmlPath, listener);
    }

    /**
     * Relies on the activity stored by init to post the update onto the UI thread.
     */
    public void setGotUserConsentWithUrl(final String consentedUrl) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userConsent.setGotUserConsentWithUrl(consentedUrl);
            }
        });
    }

    /**
     * show the user consent
     */
    public void showPrivacyPolicy(Activity activity) {
        if(activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userConsent.showPrivacyPolicy();
            }
        });
    }

    /**
     * Prompt user consent dialog when it's necssary.
     * @param activity The activity running the dialog.
     */
    public void promptUserConsent(Activity activity) {
        promptUserConsent(activity, null);
    }

    /**
     * Prompt user consent dialog with callback when it's necssary.
     * @param activity The activity running the dialog.
     * @param listener The listener for dialog callback.
     */
    public void promptUserConsent(Activity activity, final ZenUserConsentListener listener) {
        if (activity == null) {
            LogTool.e("ZEN:", "promptUserConsent failed, invalid activity.");
            if (listener != null) {
                listener.onUserConsentPromptedResult(false);
            }
            return;
        }

        if (!isInited) {
            LogTool.e("ZEN:", "promptUserConsent failed, ZenApp not init yet.");
            if (listener != null) {
                listener.onUserConsentPromptedResult(false);
            }
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userConsent.promptUserConsent(activity, listener);
            }
        });
    }

    /**
     * check whether the current user is in mainland China
     * @param activity the activity
     * @param listener the callback
     */
    public void checkUserInChinaMainland(final Activity activity, final ZenAppSecurityListener listener){
        // Time-zone IDs counted as mainland China, including the legacy aliases CTT and PRC.
        final Set<String> chinaTimeZones = new HashSet<>(Arrays.asList(
                "Asia/Chongqing",
                "Asia/Chungking",
                "Asia/Harbin",
                "Asia/Kashgar",
                "Asia/Shanghai",
                "Asia/Urumqi", "CTT", "PRC"));

        // The check runs on the shared pool, so the listener is called on a worker thread, not the
        // UI thread.
        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                String defaultId = TimeZone.getDefault().getID();

                // The time zone is tried first; for example a default ID of Asia/Shanghai reports
                // true without consulting the country code.
                if (chinaTimeZones.contains(defaultId)) {
                      // is in China Mainland
                      if(listener!=null){
                          listener.onCheckInChinaMainland(true);
                      }
                      return;
                }

                // Falls back to the device country code, compared case-insensitively by
                // upper-casing it, so cn also matches.
                if (DeviceTool.getCountryCode(activity).toUpperCase().equals("CN")) {
                    //is in China Mainland
                    if(listener!=null){
                        listener.onCheckInChinaMainland(true);
                    }
                    return;
                }

                if(listener!=null){
                    listener.onCheckInChinaMainland(false);
                }

            }
        });
    }

    /**
     * Forwards the result to each module from ZenModuleManager in the order it returns them.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        for(ZenModule module : ZenModuleManager.getInstance().getRegisteredModules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The callback, if given, runs once on every path: right away when init has not run, when the
     * review-info request fails, or after the launched review flow completes whatever its outcome.
     */
    public void requestReview(final ReviewCallback callback) {
        if (activity == null) {
            LogTool.e("ZEN:","requestReview failed, should init first.");
            if (callback != null) callback.onComplete();
            return;
        }

        final ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    LogTool.d("ZEN:","requestReview, get reviewInfo succeed:" + reviewInfo.describeContents());

                    // The second task is started only after ReviewInfo is obtained, because
                    // launchReviewFlow needs that object.
                    Task<Void> reviewFlow = manager.launchReviewFlow(activity, reviewInfo);
                    reviewFlow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            LogTool.d("ZEN:","requestReview, review operation finished, isSuccess:" + task.isSuccessful());
                            if (callback != null) callback.onComplete();
                        }
                    });
                }
                else {
                    LogTool.d("ZEN:","requestReview, get reviewInfo failed with error:" + task.getException());
                    if (callback != null) callback.onComplete();
                }
            }
        });
    }

    public static String getSdkVersion(){
        return  "3.10.6";
    }

}

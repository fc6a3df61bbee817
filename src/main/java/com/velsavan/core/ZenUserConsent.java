/*
 * Tracks privacy-policy consent in a private preferences file. initUserConsent must run first to
 * set the activity and the preferences. promptUserConsent then answers at once from the stored
 * flag or opens ZenUserConsentActivity. That activity calls back onUserConsentDialogResult, which
 * stores the answer and tells the waiting listener.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velsavan.core.ui.ZenUserConsentActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's consent to the privacy policy: kept in preferences, asked for with the consent dialog,
 * and announced with the ZenEvents consent events.
 */
public class ZenUserConsent {
    private static final String PREFERENCES_NAME = "ZenUserConsent";
    private static final String KEY_HAS_GOT_USER_CONSENT = "hasGotUserConsent";
    private static final String KEY_CONSENTED_URL = "consentedUrl";

    private Activity activity;
    private SharedPreferences preferences;
    private ZenUserConsentListener pendingListener;

    public void initUserConsent(Activity activity, boolean isProduction) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getHasGotUserConsent() {
        // Reads false before initUserConsent has set the preferences, and false until consent was
        // stored.
        return preferences != null && preferences.getBoolean(KEY_HAS_GOT_USER_CONSENT, false);
    }

    public String getConsentType() {
        return activity.getString(R.string.zen_consent_type);
    }

    public String getPrivacyPolicyUrl() {
        return activity.getString(R.string.zen_privacy_policy_url);
    }

    /**
     * Shows the consent dialog unless consent was given before; the listener gets whether the user
     * has given consent.
     */
    public void promptUserConsent(Activity activity, ZenUserConsentListener listener) {
        // Posted on every prompt, before the check, so the event carries whether consent already
        // existed.
        EventBus.getDefault().post(new ZenEvents.UserConsentPrompted(getPrivacyPolicyUrl(), getConsentType(), getHasGotUserConsent()));
        if (getHasGotUserConsent()) {
            if (listener != null) listener.onUserConsentPromptedResult(true);
            return;
        }
        // Only one listener is held; a second prompt before the dialog closes replaces the first.
        pendingListener = listener;
        activity.startActivity(new Intent(activity, ZenUserConsentActivity.class));
    }

    /**
     * Called by the consent dialog when it closes.
     */
    public void onUserConsentDialogResult(boolean accepted) {
        // Consent is stored before the listener runs, so the listener already sees
        // getHasGotUserConsent() as true.
        if (accepted) setGotUserConsentWithUrl(getPrivacyPolicyUrl());
        ZenUserConsentListener listener = pendingListener;
        // Cleared before the call, so a prompt started from inside the callback keeps its own new
        // listener.
        pendingListener = null;
        if (listener != null) listener.onUserConsentPromptedResult(accepted);
    }

    public void setGotUserConsentWithUrl(String consentedUrl) {
        // apply() updates the in-memory values at once and writes to disk later, so
        // getHasGotUserConsent() is true right away; initUserConsent must have run first.
        preferences.edit().putBoolean(KEY_HAS_GOT_USER_CONSENT, true).putString(KEY_CONSENTED_URL, consentedUrl).apply();
        EventBus.getDefault().post(new ZenEvents.UserConsentAccepted(consentedUrl, getConsentType()));
        EventBus.getDefault().post(new ZenEvents.UserConsentDataChanged(this));
    }

    public void showPrivacyPolicy() {
        String url = getPrivacyPolicyUrl();
        // The view event is posted even when no app can open the link.
        EventBus.getDefault().post(new ZenEvents.UserConsentLinkViewed(url, getConsentType(), getHasGotUserConsent()));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogTool.e("ZEN:", "no app can open the privacy policy " + url);
        }
    }
}

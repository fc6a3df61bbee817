/*
 * Consent dialog that reports exactly one answer per instance to ZenUserConsent: the accept button
 * reports true, and any finish without it reports false.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velsavan.core.R;
import com.velsavan.core.ZenApp;

/**
 * The consent dialog: the privacy policy link and an accept button. Closing it any other way
 * (back, a touch outside) declines.
 */
public class ZenUserConsentActivity extends Activity {
    /**
     * Set by the first answer and never cleared, so accepting and then finishing reports only
     * true.
     */
    private boolean answered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zen_activity_user_consent);
        findViewById(R.id.zen_consent_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenApp.getInstance().showPrivacyPolicy(ZenUserConsentActivity.this);
            }
        });
        findViewById(R.id.zen_consent_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Runs on every finish, a back press included, so a dialog closed without accepting
        // answers false.
        answer(false);
        super.finish();
    }

    private void answer(boolean accepted) {
        if (answered) return;
        answered = true;
        ZenApp.getInstance().getUserConsent().onUserConsentDialogResult(accepted);
    }
}

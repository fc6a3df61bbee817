package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for play-core 1.x's Play Store review service (not served by any registry). A review flow
 * can be had only where the Play Store app is installed; launching it shows nothing and completes.
 */
public class ReviewManagerFactory {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static ReviewManager create(final Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
                    return Task.forResult(new ReviewInfo());
                } catch (PackageManager.NameNotFoundException e) {
                    return Task.forException(new IllegalStateException("Play Store not installed", e));
                }
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return Task.forResult(null);
            }
        };
    }
}

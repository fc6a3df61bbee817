package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Pangle SDK (see TTAdSdk): a full-screen video ad, shown as a dialog with a
 * plain "Ad" view and a Close button. The "video" completes after VIDEO_MILLIS, which earns the
 * reward; closing earlier skips it.
 */
final class VideoAd implements TTFullScreenVideoAd, TTRewardVideoAd {
    static final long VIDEO_MILLIS = 5000;
    private final AdSlot adSlot;
    private FullScreenVideoAdInteractionListener fullScreenListener;
    private RewardAdInteractionListener rewardListener;
    private boolean completed;
    private boolean closed;

    VideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        show(activity);
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        show(activity);
    }

    private void show(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(0xFF1E3A5F);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) fullScreenListener.onAdVideoBarClick();
                if (rewardListener != null) rewardListener.onAdVideoBarClick();
            }
        });
        layout.addView(label, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setContentView(layout);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (fullScreenListener != null) fullScreenListener.onAdShow();
                if (rewardListener != null) rewardListener.onAdShow();
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        complete();
                    }
                }, VIDEO_MILLIS);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                closed = true;
                if (fullScreenListener != null) {
                    if (!completed) fullScreenListener.onSkippedVideo();
                    fullScreenListener.onAdClose();
                }
                if (rewardListener != null) {
                    if (!completed) rewardListener.onSkippedVideo();
                    rewardListener.onAdClose();
                }
            }
        });
        dialog.show();
    }

    private void complete() {
        if (closed || completed) {
            return;
        }
        completed = true;
        if (fullScreenListener != null) fullScreenListener.onVideoComplete();
        if (rewardListener != null) {
            rewardListener.onVideoComplete();
            // The reward is always verified here with error code 0; Pangle can check it through
            // its server and report false with an error. onVideoError never fires here either, as
            // no video plays.
            rewardListener.onRewardVerify(true, adSlot.rewardAmount, adSlot.rewardName, 0, "");
        }
    }
}

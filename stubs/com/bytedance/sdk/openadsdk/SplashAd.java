package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Pangle SDK (see TTAdSdk): a plain "Ad" view with a Skip button. Once on screen
 * it reports the show, and ends by itself after COUNTDOWN_MILLIS unless skipped first.
 */
final class SplashAd implements TTSplashAd {
    static final long COUNTDOWN_MILLIS = 5000;
    private final Context context;
    private View view;
    private AdInteractionListener listener;
    private boolean ended;

    SplashAd(Context context) {
        this.context = context;
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getSplashView() {
        if (view == null) {
            FrameLayout layout = new FrameLayout(context);
            layout.setBackgroundColor(0xFF1E3A5F);
            TextView label = new TextView(context);
            label.setText("Ad");
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is always 1 here, whatever was tapped; Pangle passes the ad's
                    // interaction type.
                    listener.onAdClicked(v, 1);
                }
            });
            layout.addView(label, new FrameLayout.LayoutParams(-1, -1));
            Button skip = new Button(context);
            skip.setText("Skip");
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    end(false);
                }
            });
            layout.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(final View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdShow(v, 1);
                        }
                    });
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            end(true);
                        }
                    }, COUNTDOWN_MILLIS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            view = layout;
        }
        return view;
    }

    private void end(boolean timeOver) {
        if (ended) {
            return;
        }
        ended = true;
        if (timeOver) {
            listener.onAdTimeOver();
        } else {
            listener.onAdSkip();
        }
    }
}

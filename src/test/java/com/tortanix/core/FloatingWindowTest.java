/*
 * Exercises the floating small window that FloatingWindowManager adds through the WindowManager,
 * finding it among the shadow window manager's views. create() shows a window from a title, a
 * text, a JSON of image and language and a time stamp; the tests then check its views, the close
 * and play buttons, a tap on the window body and the fallback image. Every way of opening the game
 * must start TortaNixUnityActivity with the JSON and the time as extras and remove the window.
 */
package com.tortanix.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.liuxingames.mystory.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private final UnityHost unity = new UnityHost();
    /**
     * The manager is given the application context, so the window and any started activity are
     * seen through the application rather than the activity.
     */
    private final Context app = unity.activity.getApplicationContext();

    private View shown() {
        // Returns the added FloatingWindowSmallView, or null once the window has been removed.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatingWindowSmallView) return view;
        }
        return null;
    }

    private void assertOpenedTheGame() throws Exception {
        // The game is started from the application context, so the intent is read from the
        // application's shadow.
        Intent opened = shadowOf(unity.activity.getApplication()).getNextStartedActivity();
        assertEquals(TortaNixUnityActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("true", opened.getStringExtra("extra_isLaunchFromThis"));
        JSONObject json = new JSONObject(opened.getStringExtra("extra_strJson"));
        assertEquals("icon", json.getString("image"));
        assertEquals("2026-01-02 14:05:09", json.getString("notificationTime"));
        // Opening the game also removes the window.
        assertFalse(FloatingWindowManager.isWindowShowing());
        assertNull(shown());
    }

    private View create() {
        FloatingWindowManager.createSmallWindow(app, "Bonus", "Spin now", "{\"image\":\"icon\",\"language\":\"zh\"}", "2026-01-02 14:05:09");
        assertTrue(FloatingWindowManager.isWindowShowing());
        return shown();
    }

    @Test
    public void smallWindowShowsTheJsonsImageAndLanguageAndItsButtonsWork() throws Exception {
        View window = create();
        assertEquals("Bonus", ((TextView) window.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Spin now", ((TextView) window.findViewById(R.id.content_text)).getText().toString());
        // The JSON image name icon selects R.drawable.icon, and language zh gives the play button
        // its Chinese label.
        assertEquals(R.drawable.icon, shadowOf(((ImageView) window.findViewById(R.id.content_anim_img)).getDrawable()).getCreatedFromResId());
        assertEquals("开始", ((Button) window.findViewById(R.id.content_play_button)).getText().toString());
        // updateTextView replaces the content text with a fixed string.
        FloatingWindowManager.updateTextView(app);
        assertEquals("This is a window", ((TextView) window.findViewById(R.id.content_text)).getText().toString());
        window.findViewById(R.id.content_play_button).performClick();
        assertOpenedTheGame();

        // Close removes the window without starting anything.
        create().findViewById(R.id.title_close_button).performClick();
        assertFalse(FloatingWindowManager.isWindowShowing());
        assertNull(shadowOf(unity.activity.getApplication()).getNextStartedActivity());

        window = create();
        // A down and an up 5 and 2 pixels apart, 50 ms later, counts as a tap on the window and
        // opens the game just as the play button does.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 45, 42, 0));
        assertOpenedTheGame();
    }

    @Test
    public void overlayWindowAfterAnIconSwitchStillOpensTheGame() throws Exception {
        // After switching to an alternate launcher icon the window is still added as an
        // application overlay, and its button still targets the game activity.
        MyUtils.switchAppIcon("IconFestival");
        View window = create();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) window.getLayoutParams()).type);
        window.findViewById(R.id.content_play_button).performClick();
        assertOpenedTheGame();
    }

    @Test
    public void unknownImageFallsBackToTheDefault() {
        // An image name with no matching drawable falls back to R.drawable.push_level; an empty
        // time is accepted, and the window is removed here because no button is clicked.
        FloatingWindowManager.createSmallWindow(app, "Bonus", "Spin now", "{\"image\":\"no_such_image\"}", "");
        assertEquals(R.drawable.push_level, shadowOf(((ImageView) shown().findViewById(R.id.content_anim_img)).getDrawable()).getCreatedFromResId());
        FloatingWindowManager.removeSmallWindow(app);
    }
}

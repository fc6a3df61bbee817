/*
 * Shows and removes one floating overlay view above other apps, held in static fields shared
 * across the process. createSmallWindow first removes any window already shown, then builds a
 * FloatingWindowSmallView and creates its layout params on first use only. It hands them to the
 * view so dragging can move it, and adds the view through a cached WindowManager.
 * removeSmallWindow clears the static reference even when removal fails, so isWindowShowing
 * reports false afterwards.
 */
package com.tortanix.core;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.zentertain.unity.tortanix.R;

public class FloatingWindowManager {
    /**
     * 小悬浮窗View的实例
     */
    private static FloatingWindowSmallView smallWindow;
    private static AnimationDrawable anim;

    /**
     * 小悬浮窗View的参数
     */
    private static LayoutParams smallWindowParams;

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager mWindowManager;

    /**
     * ActivityManager的实例
     */
    private static ActivityManager mActivityManager;

    /**
     * 创建一个小悬浮窗。初始位置为屏幕顶部。
     *
     * @param context
     *            必须为应用程序的Context.
     * @param msg
     *            标题文字
     * @param content
     *            内容文字
     * @param json
     *            包含图片字段和语言字段的json串
     * @param date
     *            通知时间
     */
    public static void createSmallWindow(Context context, String msg, String content, String json, String date) {
        WindowManager windowManager = getWindowManager(context);
        // Display sizes are in pixels; the window spans the full screen width.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Keeps at most one window: removal always nulls smallWindow, so the null check below
        // always passes.
        removeSmallWindow(context);
        if (smallWindow == null) {
            smallWindow = new FloatingWindowSmallView(context, msg, content, json, date);
            // Params are built once and reused, so sizes read on the first call stick; a dragged
            // window leaves its last x and y for the next one, since the view moves this same
            // object.
            if (smallWindowParams == null) {
                smallWindowParams = new LayoutParams();
                // An overlay needs the system overlay permission; from Android 8.0 it must be
                // TYPE_APPLICATION_OVERLAY, TYPE_PHONE before.
                smallWindowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
                smallWindowParams.format = PixelFormat.RGBA_8888;
                // NOT_FOCUSABLE leaves key input with the app below; NOT_TOUCH_MODAL passes
                // touches outside the window to it.
                smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE;
                smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallWindowParams.width = screenWidth;
                // viewHeight is set by the view constructor from its inflated layout, so the view
                // must exist before this line.
                smallWindowParams.height = FloatingWindowSmallView.viewHeight;
                smallWindowParams.x = screenWidth;
                smallWindowParams.y = screenHeight * 0;
            }
            smallWindow.setParams(smallWindowParams);
            windowManager.addView(smallWindow, smallWindowParams);
        } 
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     *
     * @param context
     *            必须为应用程序的Context.
     */
    public static void removeSmallWindow(Context context) {
    	try {
	        if (smallWindow != null) {
	            WindowManager windowManager = getWindowManager(context);
	            // removeView throws if the view isn't attached; the catch swallows that and
	            // finally still drops the reference.
	            windowManager.removeView(smallWindow);
	            smallWindow = null;
	        }
    	} catch (Exception e) {} finally {
    		smallWindow = null;
    	}
    }

    /**
     * 更新小悬浮窗的TextView上的文字。
     *
     * @param context
     *            可传入应用程序的上下文。
     */
    public static void updateTextView(Context context) {
        if (smallWindow != null) {
            TextView contentView = smallWindow
                    .findViewById(R.id.content_text);
            contentView.setText("This is a window");
        }
    }

    /**
     * 是否有小悬浮窗显示在屏幕上。
     *
     * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isWindowShowing() {
        return smallWindow != null;
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context
     *            必须为应用程序的Context.
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        // The WindowManager from the first context passed is kept for the process, which is why
        // callers must pass the application context.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
     *
     * @param context
     *            可传入应用程序的上下文。
     * @return ActivityManager的实例。
     */
    private static ActivityManager getActivityManager(Context context) {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        return mActivityManager;
    }
}

/*
 * A draggable overlay view built from the small_window_port layout, showing a title, text and an
 * image; a tap or the play button opens the app's launcher activity. The constructor parses the
 * json string, reads image and an optional language, switches the app locale, and adds
 * notificationTime. It keeps the rewritten json in the static strJson, which each launch intent
 * carries as extra_strJson. A move updates the shared layout params through WindowManager, and a
 * lift within 15 pixels of the press counts as a tap. Launching and closing both go through
 * FloatingWindowManager.removeSmallWindow so the manager's state stays in step.
 */
package com.tortanix.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentertain.unity.tortanix.R;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingWindowSmallView extends LinearLayout {
	private final String TAG = "FloatingWindowSmallView";

	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;
	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;
	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;
	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;
	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;
	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;
	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;
	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;
	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;
	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;
	private ImageView mImageView = null;
	/**
	 * Static and read at launch time, so the json of the most recently built window is the one
	 * sent.
	 */
	public static String strJson = "";

	public FloatingWindowSmallView(Context context, String msg, String content, String json, String date) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		strJson = json;
		String img = "";
		try {
			// A missing image key or malformed json lands in the catch with img still empty and
			// strJson unchanged, so the default picture shows and notificationTime is not added.
			JSONObject jo = new JSONObject(strJson);
			img = jo.getString("image");

			if (jo.has("language")) {
				String language = jo.getString("language");
				// Done before inflation so the layout's strings come out in that language; it
				// changes the app's shared Resources, not only this view.
				changeLocale(context, language);
			}
			jo.put("notificationTime", date);
			strJson = jo.toString();
		} catch (JSONException e) {
			Log.e("Notification", "Float Window onCreate Exception: cant parse strJsonParam " + json);   						
		}
		LayoutInflater.from(context).inflate(R.layout.small_window_port, this);
		View view = findViewById(R.id.float_window_port);
		// Read from the layout root's params, so they are pixel sizes only when the layout gives
		// fixed dimensions; FloatingWindowManager reads viewHeight right after construction.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		setTitleInfo(msg);
		setContentInfo(content, img);
		setButtonListener();
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 自定义切换语言
	 * */
	public static void changeLocale(Context context, String lang) {
		try {
			Resources resources = context.getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			// updateConfiguration applies the new locale to this app's Resources for every later
			// string lookup.
			config.locale = new Locale(lang);
			resources.updateConfiguration(config, dm);
		} catch (Exception e) {
			Log.e("Notification", "ChangeLocale Exception" + e.getMessage() );
		}
	}
	/**
	 * 设置标题文字和图标
	 * @param msg String类型，包含标题信息
	 */
	public void setTitleInfo(String msg) {
		ImageView icon = findViewById(R.id.title_icon);
		icon.setImageResource(R.drawable.icon); 
 
		TextView title = findViewById(R.id.title_text);
		title.setText(msg);
	}
	
	/**
	 * 设置内容图片和文字
	 * @param msg String类型，包含文字信息
	 * @param img 图片资源名，为空或找不到时使用默认图片
	 */
	public void setContentInfo(String msg, String img) {
		
		TextView content = findViewById(R.id.content_text);
		content.setText(msg);
		
		mImageView = findViewById(R.id.content_anim_img);
		// img is never null here because the constructor starts it as an empty string.
		if (img.length() > 0) {
			int resId = getResourceId(img);
			// getIdentifier returns 0 when no drawable has that name, which falls back to
			// push_level.
			if (resId != 0) {
				mImageView.setImageResource(resId);
			} else {
				mImageView.setImageResource(R.drawable.push_level);
			}
		} else {
			mImageView.setImageResource(R.drawable.push_level);
		}
	}

	public int getResourceId(String id) {
		Context ctx = getContext();
		Resources res = getResources();
		// Resolves a drawable by name at run time within this app's package.
		return res.getIdentifier(id, "drawable", ctx.getPackageName());
	}
	
	public static int getResId(String variableName, Class<?> c) {
		try {
			// Reads a static int field, such as one of an R class, by name; the object passed to
			// getInt is ignored for a static field, and -1 marks a failed lookup.
			Field idField = c.getDeclaredField(variableName);
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
     * 裁剪Bitmap为正方形,取中间长度边长
     *
     * @param bmp
     * @return
     */
    public static Bitmap ImageCrop(Bitmap bmp) {
        if (bmp == null)
            return null;

        int width = bmp.getWidth(), height = bmp.getHeight();
        // For a 300x200 bitmap: l is 200, x is 50, y is 0, giving the centred 200x200 square.
        int l = (width > height) ? height : width;
        int x, y;

        if (width > height) {
            x = (width - height) / 2;
            y = 0;
        } else {
            x = 0;
            y = (height - width) / 2;
        }

        return Bitmap.createBitmap(bmp, x, y, l, l, null, false);
    }

	/**
	 * 界面触摸监听，拖动时移动悬浮窗，单击时启动主Activity
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// 手指移动的时候更新小悬浮窗的位置
			updateViewPosition();
			break;
		// Compares against the last position from DOWN or MOVE, so a lift with no move in between
		// always counts as a tap.
		case MotionEvent.ACTION_UP:
			// 如果手指离开屏幕时，xDownInScreen和xInScreen、yDownInScreen和yInScreen相差都不超过15，
			// 则视为触发了单击事件。
			if (Math.abs(xDownInScreen - xInScreen) <= 15
					&& Math.abs(yDownInScreen - yInScreen) <= 15) {
				// 点击合适的位置向activty传递信息
				
				Intent newintent = new Intent(getContext(), getActivityClass());
				newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newintent.putExtra("extra_isLaunchFromThis", "true");
				newintent.putExtra("extra_strJson", strJson);
				getContext().startActivity(newintent);
				// Removal after starting the activity also nulls the manager's reference, so
				// isWindowShowing then returns false.
				FloatingWindowManager.removeSmallWindow(getContext());
	
			}
			break;
		default:
			break;
		}
		// Returning true for every action keeps the gesture's MOVE and UP events coming to this
		// view.
		return true;
	}
	
	public void setButtonListener() {
		// 监听“关闭”按钮
		Button close = findViewById(R.id.title_close_button);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 点击关闭时移除小悬浮窗
				FloatingWindowManager.removeSmallWindow(getContext());
			}
		});

		// 监听“播放”按钮
		Button play = findViewById(R.id.content_play_button);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 点击播放按钮启动主Activity并传递信息
		        Intent newintent = new Intent(getContext(), getActivityClass());
				newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newintent.putExtra("extra_isLaunchFromThis", "true");
				newintent.putExtra("extra_strJson", strJson);  
				getContext().startActivity(newintent);
				FloatingWindowManager.removeSmallWindow(getContext());
			}
		});
	}
	
	public Class<?> getActivityClass() {
		// 获得主activty 的类名称
		PackageManager pm = getContext().getPackageManager();
		Intent mainIntent = pm.getLaunchIntentForPackage(getContext().getPackageName());
		// Where the launch entry is an activity-alias, its target activity is the class.
		ActivityInfo launchInfo = mainIntent.resolveActivityInfo(pm, 0);
		String clsName = launchInfo != null && launchInfo.targetActivity != null ? launchInfo.targetActivity : mainIntent.getComponent().getClassName();
		if (clsName == null){
			Log.e(TAG, "main activity class name is null.");
			return null;
		}
		Class mainActivity =null;
		try {
			// A failed lookup only logs, and callers get null.
			mainActivity = Class.forName(clsName);
		} catch (Exception e) {
			Log.e(TAG,"can not find the main activity class.");
		} 
		if (mainActivity == null){
			Log.e(TAG,"main activity class is null.");
			return null;
		}
		return mainActivity;
	}
	
	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Keeps the grab point under the finger: pressed 20 px into the view with the finger now
		// at x 300, the window's left edge goes to 280.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// Cached in a static after the first successful lookup; if reflection fails it stays 0, is
		// retried on every call, and y values go unadjusted.
		if (statusBarHeight == 0) {
			try {
				// Reads the internal dimension id by reflection, then converts it to pixels with
				// this app's Resources.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

}

/*
 * Posts a custom-layout local notification when an alarm broadcast arrives. onReceive reads these
 * intent extras: a title, a '|'-separated ticker string, a numeric id sent as a string, and a
 * target hour and minute. It drops the alarm unless the current hour or minute matches the target.
 * On API 26 and up it makes sure the notification channel exists, then hands off to
 * NotificationLocalMessage. That method splits the ticker into body text, a colour keyword and
 * three asset image names, fills a phone or tablet RemoteViews layout, and posts it under the
 * given id. Tapping it relaunches the app, carrying the notification's id, time, title and body as
 * extras.
 */
package com.tortanix.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.liuxingames.mystory.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class MyAlarmReceiver extends AlarmReceiver{
	//通知相关消息
	public static final String ALARM_ACTION = "AlarmAction";
	public static final String TITLE = "ALARM_TITLE";
	public static final String TICKER_TEXT = "ALARM_TICKER";
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String MINUTE = "MINUTES";
	public static final String HOUR_OF_DAY = "HOUR_OF_DAY";

	public static final String EXTRA_NOTIFICATION_ID = "extra_tid";
	public static final String EXTRA_NOTIFICATION_TIME = "extra_notificationTime";
	public static final String EXTRA_NOTIFICATION_LAUNCH_TIME = "extra_launchTime";
	public static final String EXTRA_NOTIFICATION_TITLE = "extra_title";
	public static final String EXTRA_NOTIFICATION_CONTEXT = "extra_context";
	public static final String TAG = "MyAlarmReceiver";

	/**
	 * Used both when the channel is created and when the notification is built, so the two stay on
	 * the same channel.
	 */
	public static final String CHANNEL_ID = "WordOcean_LocalNotification";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive invoked!");
		//本地通知
		Bundle bundle = intent.getExtras();
		String title = bundle.getString(TITLE);
		String tickerText = bundle.getString(TICKER_TEXT);
		String notificationIdStr = bundle.getString(NOTIFICATION_ID);
		int notificationId;
		try{
			// The id arrives as a string; Integer.valueOf throws NumberFormatException for both
			// null and non-numeric text, so either case ends the alarm with only a log line.
			notificationId = Integer.valueOf(notificationIdStr);
		}catch(NumberFormatException e){
			Log.d(TAG,"the notification id (\""+
					((notificationIdStr==null)?"null":notificationIdStr)
					+"\") is in wrong format.");
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// A missing hour or minute extra reads as 0.
		int hourOfDay = bundle.getInt(HOUR_OF_DAY);
		int minute = bundle.getInt(MINUTE);

		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);
		// Either match is enough. For a target of 20:30, firing at 20:45 (hour matches) or at
		// 21:30 (minute matches) posts, while firing at 21:45 logs and returns.
		if(nowHour == hourOfDay || nowMinute == minute){

        }else {
			Log.d(TAG, "ignoring alarm since it is due\uff1a" + (String.format(" %d  %d %d  %d", nowHour, hourOfDay, nowMinute, minute)));
			return;
		}

		createNotificationChannel(context, intent);
		// handleOnly is false here, so the default sound set in NotificationLocalMessage stays on.
		NotificationLocalMessage(context, notificationId, title, tickerText,false);
	}

	private void createNotificationChannel(Context context, Intent intent) {
		//if sdk >= 26,必须创建channel才能在通知栏显示
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//获取通知管理器
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			//先判断是否已经创建了
			NotificationChannel customChannel = notificationManager.getNotificationChannel(MyAlarmReceiver.CHANNEL_ID);
			// The channel is registered only when absent, so IMPORTANCE_HIGH and the resource
			// texts take effect only on first creation.
			if (customChannel == null) {
				//根据channel id和channel name创建通知渠道  注意，channel id必须和下面创建通知的id相同
				CharSequence name = context.getString(R.string.channel_name);
				String description = context.getString(R.string.channel_description);
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel channel = new NotificationChannel(MyAlarmReceiver.CHANNEL_ID, name, importance);
				channel.setDescription(description);
				//向系统注册该通知渠道
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	/**
	 * Decodes an image from the APK assets by relative path. It returns null when the asset can't
	 * be opened, and decodeStream may also yield null for data it can't decode. The finally block
	 * closes the stream on both paths.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName)
	{
		AssetManager assetManager = context.getAssets();
		Log.e(TAG, "reading bitmap: " + strName);

		InputStream istr = null;
		Bitmap bitmap = null;
		try {
			istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
			Log.e(TAG, "read bitmap exception: ", e);
			return null;
		}finally {
			if(istr!=null) {
				try {
					istr.close();
				} catch (IOException e) {
					Log.e(TAG, "close file: ", e);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Builds and posts the notification, or posts nothing when ticker has fewer than five
	 * '|'-separated fields. Posting again with an id already in use replaces that notification.
	 * With handleOnly true the sound is stripped and the notification alerts only once.
	 */
	public static void NotificationLocalMessage(Context context, int notificationId, String title, String ticker, boolean handleOnly){
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
		Intent clickIntent = new Intent(intent);
		clickIntent.setAction(Intent.ACTION_MAIN);
		clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher intent is copied so its component stays. With CLEAR_TOP and SINGLE_TOP, a
		// launcher activity already running is brought forward and receives the extras through
		// onNewIntent instead of a new instance being created.
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		String startTimeStamp;
		String bodyString = null;
		String textcolor = null;
		String bgImagePath = null;
		String iconPath = null;
		String logoPath = null;

			SimpleDateFormat nowTimeStamp = null;
			nowTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The same local time string is later sent as both the notification time and the
			// launch time.
			startTimeStamp = nowTimeStamp.format(new Date());
			if ( startTimeStamp == null ) {
				startTimeStamp = "";
			}


		{
			Log.e(TAG, String.format("NotificationLocalMessage: %s %s", title, ticker));
			// Pattern.quote is needed because a bare "|" is regex alternation and would split
			// between every character. Example: "Come back|common|a.png|b.png|c.png" gives body
			// "Come back", colour "common", icon notification/a.png, logo notification/b.png and
			// background notification/c.png. Fields after the fifth are ignored.
			String split[] = ticker.split(Pattern.quote("|"));
			if (split.length >= 5) {
				bodyString = split[0];
				textcolor = split[1];
				iconPath = "notification/"+split[2];
				logoPath = "notification/"+split[3];
				bgImagePath = "notification/"+split[4];
				Log.e(TAG, String.format("onReceive split: %s %s %s %s %s", bodyString, textcolor, iconPath, logoPath, bgImagePath));
			} else {
				return;
			}
		}


		{
			clickIntent.putExtra(EXTRA_NOTIFICATION_ID, String.valueOf(notificationId));
			clickIntent.putExtra(EXTRA_NOTIFICATION_TIME, startTimeStamp);
			clickIntent.putExtra(EXTRA_NOTIFICATION_LAUNCH_TIME, startTimeStamp);
			// Sent as the string "true", not a boolean, so the receiving side has to read it as a
			// string extra.
			clickIntent.putExtra("extra_isLaunchFromThis", "true");
			clickIntent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
			clickIntent.putExtra(EXTRA_NOTIFICATION_CONTEXT, bodyString);
		}

		PendingIntent contentIntent;

			// Each notification's id is its request code, so the taps of notifications posted
			// earlier stay; the same id updates its extras.
			contentIntent = PendingIntent.getActivity(context, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap appIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBuilder.setSmallIcon(R.drawable.notify_icon);
		} else {
			mBuilder.setSmallIcon(R.mipmap.app_icon);
		}
		// Only the default sound is requested; vibration and lights are left off.
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);
		mBuilder.setLargeIcon(appIconBitmap);
		// Fixes the notification's timestamp at 0 instead of the posting time.
		mBuilder.setWhen(0);
		mBuilder.setChannelId(CHANNEL_ID);
		// Priority governs ranking before API 26; from API 26 on, the channel's importance applies
		// instead.
		mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

		int layoutNotification, notificationTitle, notificationText, notificationLeftIcon, notificationRightIcon,notificationBg;
		// Large and extra-large screens use the _pad layout, and the view ids must come from the
		// same layout as the one chosen.
		if ( isPad(context) ) {
			layoutNotification = R.layout.custom_notification_layout_pad;
			notificationTitle = R.id.custom_notification_title_pad;
			notificationText = R.id.custom_notification_text_pad;
			notificationLeftIcon = R.id.custom_notification_lefticon_pad;
			notificationRightIcon = R.id.custom_notification_righticon_pad;
			notificationBg = R.id.custom_notification_bg_pad;
		} else {
			layoutNotification = R.layout.custom_notification_layout;
			notificationTitle = R.id.custom_notification_title;
			notificationText = R.id.custom_notification_text;
			notificationLeftIcon = R.id.custom_notification_lefticon;
			notificationRightIcon = R.id.custom_notification_righticon;
			notificationBg = R.id.custom_notification_bg;
		}

		RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutNotification);
		contentView.setTextViewText(notificationTitle, title);
		contentView.setTextViewText(notificationText, bodyString);

		// Only these two keywords recolour the text; any other value keeps the layout's own
		// colours. The colours are ARGB ints with full alpha.
		if(textcolor.equals("common"))
		{
			contentView.setTextColor(notificationTitle, 0xff000000);
			contentView.setTextColor(notificationText, 0xff671606);
		}
		else if(textcolor.equals("activity"))
		{
			contentView.setTextColor(notificationTitle, 0xffffda48);
			contentView.setTextColor(notificationText, 0xffffffff);
		}

		// Each image is decoded from assets again on every post, and a missing file yields a null
		// bitmap.
		contentView.setImageViewBitmap(notificationLeftIcon, getBitmapFromAsset(context, iconPath));
		contentView.setImageViewBitmap(notificationRightIcon, getBitmapFromAsset(context, logoPath));
		contentView.setImageViewBitmap(notificationBg, getBitmapFromAsset(context, bgImagePath));

		mBuilder.setCustomContentView(contentView);

		if (handleOnly ) {
			// Clears the DEFAULT_SOUND set earlier, so a re-post makes no noise.
			mBuilder.setDefaults(0);
			mBuilder.setOnlyAlertOnce(true);
		}

		Notification notification = mBuilder.build();
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationId, notification);
		Log.i(TAG, String.format("NotificationLocalMessage: title:%s text:%s localtime:%s", title, bodyString, startTimeStamp));
	}

	/**
	 * Masks screenLayout down to its size bits. SIZE_LARGE and SIZE_XLARGE count as a pad; normal
	 * and small screens do not.
	 */
	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

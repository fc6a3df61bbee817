/*
 * Turns an alarm broadcast from AlarmHelper into a system notification. onReceive reads the
 * extras, drops broadcasts whose id isn't an integer or whose hour and minute both differ from the
 * current time, and resolves the app's launcher activity as the tap target. It then ensures the
 * channel exists, builds the notification with the sent icons and posts it under the same id, so a
 * later alarm with that id replaces it. The extra key constants are shared with AlarmHelper, which
 * writes them.
 */
package com.tortanix.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zentertain.unity.tortanix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * BroadcastReceiver of schedule notification
 *
 */
public class AlarmReceiver extends BroadcastReceiver {
	private final String TAG = "AlarmReceiver";
	/**
	 * Every notification here is posted to this channel; createNotificationChannel registers it on
	 * Android 8.0 and later.
	 */
	public static final String CHANNEL_ID = "LocalNotification"; 

	/**
	 * Set on both scheduled and cancelled intents so their PendingIntents match.
	 */
	public static final String ALARM_ACTION = "AlarmAction";
	
	public static final String TITLE = "ALARM_TITLE";
	public static final String TICKER_TEXT = "ALARM_TICKER";
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String HOUR_OF_DAY = "HOUR_OF_DAY";
	public static final String MINUTE = "MINUTES";
	public static final String SMALL_ICON_ID = "SMALL_ICON_ID";
	public static final String LARGE_ICON_ID = "LARGE_ICON_ID";
	
	@Override
	public void onReceive(Context context, Intent intent) { 	
		Log.d(TAG, "AlarmReceiver invoked!");
		//get the bundle information
		Bundle bundle = intent.getExtras(); 
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		String titleText = bundle.getString(AlarmReceiver.TITLE);
		String tickerText = bundle.getString(AlarmReceiver.TICKER_TEXT);
		String sNotificationID = bundle.getString(AlarmReceiver.NOTIFICATION_ID);
		int notificationID = 0;
		// Integer.valueOf on a null string also throws NumberFormatException, so a missing id ends
		// here too.
		try {
			notificationID = Integer.valueOf(sNotificationID);
		}
		catch(NumberFormatException e) {
			Log.d(TAG, "the notification id (\"" + (sNotificationID == null ? "null" : sNotificationID) + "\") is in wrong format.");		
			return;
		}
		
		Calendar calendar = Calendar.getInstance();
		//if the notification is not triggered now, ignore this broadcast
		int hourOfDay =   bundle.getInt(AlarmReceiver.HOUR_OF_DAY);
		int minutes = bundle.getInt(AlarmReceiver.MINUTE);
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute =   calendar.get(Calendar.MINUTE);
		// getInt returns 0 for an absent key, so missing icon ids arrive as 0.
		int smallIconId = bundle.getInt(AlarmReceiver.SMALL_ICON_ID);
		int largeIconId = bundle.getInt(AlarmReceiver.LARGE_ICON_ID);
		
		/* ignore the event only when both the hour and the minute differ from the scheduled time */
		if(nowHour != hourOfDay && nowMinute != minutes) {
			// Reached, for example, by an alarm set for 09:30 and delivered at 10:31; at 09:31 or
			// 10:30 one field matches and the notification is shown.
			String sLog = String.format("ignoring alarm since it is due：" +  " %d  %d %d  %d", nowHour,  hourOfDay, nowMinute, minutes);
			Log.d(TAG,  sLog);
			return;
		}
		
		
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		// The launcher activity of this package becomes the target of the notification tap.
		// Where the launch entry is an activity-alias, its target activity is the class.
		ActivityInfo launchInfo = mainIntent.resolveActivityInfo(pm, 0);
		String clsName = launchInfo != null && launchInfo.targetActivity != null ? launchInfo.targetActivity : mainIntent.getComponent().getClassName();
		if (clsName == null){
			Log.e(TAG, "main activity class name is null.");
			return;
		}
	
		Class mainActivity =null;
		try {
			// A failed lookup only logs; mainActivity stays null and no notification is posted.
			mainActivity = Class.forName(clsName);
		} catch (Exception e) {
			Log.e(TAG,"can not find the main activity class.");
		} 
		if (mainActivity == null){
			Log.e(TAG,"main activity class is null.");
			return;
		}
		
		
		final Intent newintent = new Intent(context, mainActivity);
		newintent.setAction("android.intent.action.MAIN");
		newintent.addCategory("android.intent.category.LAUNCHER");
		// SINGLE_TOP with CLEAR_TOP brings a running instance of the activity to the front and
		// hands it the intent instead of stacking a new one.
		newintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		String tid = "";
		String time ="";
		if (null != sNotificationID) {
		   tid = sNotificationID; //这里“sNotificationID”应该是唯一的id
		}
		// "HH" is the 24-hour clock, so 14:05:09 prints as 14:05:09.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());  //通知发出时间
  		 if (date != null) {
   			time = date;
  		 }
 		 
 		 // All four extras are strings; both time extras carry the same delivery timestamp.
 		 newintent.putExtra("extra_tid", tid);
 		 newintent.putExtra("extra_notificationTime", time);
 		 newintent.putExtra("extra_launchTime", time);
 		 newintent.putExtra("extra_isLaunchFromThis", "true"); //本地推送中为true
		
		// Each notification's id is its request code, so a later delivery leaves the taps of the
		// others shown in place; the same id updates its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, newintent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Runs on each delivery; creating a channel whose id already exists is allowed and keeps
		// its importance.
		createNotificationChannel(context, intent);
		
		android.graphics.Bitmap bitmap = BitmapFactory.decodeResource( context.getResources(),largeIconId);
		 NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID);
		 builder.setSmallIcon(smallIconId);
	     // The ticker text doubles as the body text; auto-cancel removes the notification once
	     // tapped.
	     builder.setLargeIcon( bitmap )
	      .setTicker(tickerText)
	      .setContentIntent(contentIntent)
	      .setContentTitle(titleText)
	      .setContentText(tickerText)
	      .setDefaults(Notification.DEFAULT_SOUND)
	      .setAutoCancel(true); 

	     Notification notification = builder.getNotification();  

	     notificationManager.notify(notificationID,notification);   
	}
	
	/**
	 * Registers CHANNEL_ID with high importance, which lets its notifications make sound and show
	 * as heads-up.
	 */
	private void createNotificationChannel(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getString(R.string.channel_name);
			String description = context.getString(R.string.channel_description);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}
	
}

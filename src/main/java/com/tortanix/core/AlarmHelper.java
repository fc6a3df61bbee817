/*
 * Schedules and cancels alarm broadcasts that later post local notifications through a receiver
 * class. scheduleNotification puts title, ticker, id, hour, minute and icon ids into an intent
 * with ALARM_ACTION, and registers it with AlarmManager under request code REQUEST_CODE_BASE + id.
 * cancelAlarm, cancelAll and unScheduleNotification rebuild an intent with the same component and
 * action, so the system matches the same PendingIntent; extras play no part in that match. The
 * receiver class is fixed at construction, so a helper only cancels alarms scheduled with the same
 * receiver.
 */
package com.tortanix.core;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

public class AlarmHelper {

	private Context ctx;
	/**
	 * Target component of every intent built here; scheduling and cancelling must use the same
	 * class for the PendingIntents to match.
	 */
	private Class<?> receiver ;
	private final String TAG = "AlarmHelper";
	/**
	 * Added to each notification id to form the request code, e.g. id 5 uses request code 1005.
	 */
	private final int REQUEST_CODE_BASE = 1000;
    /**
     * Bounds unScheduleNotification's sweep to ids 0 to 99, request codes 1000 to 1099; alarms
     * with larger ids are not reached by it.
     */
    private final int MAX_NOTIFICATION_NUMBER = 100;
    
	public AlarmHelper(Context context, String receiverName){
		ctx = context;
		receiver = Utils.GetClass(receiverName);
		//use our default
		if (receiver == null)
			receiver = AlarmReceiver.class;
	}
	
	/**
	 * Returns true once AlarmManager.cancel has run, whether or not an alarm was pending for that
	 * id.
	 */
	public boolean cancelAlarm(String id)
	{
		Intent inte = new Intent(ctx, receiver);
		inte.setAction(AlarmReceiver.ALARM_ACTION);
		AlarmManager amm = getAlarmManager();
		try {
			// Built as scheduleNotification builds it: same component, ALARM_ACTION and request
			// code. A null or non-numeric id gives false.
			PendingIntent sender = PendingIntent.getBroadcast(ctx, REQUEST_CODE_BASE + Integer.parseInt(id), inte, PendingIntent.FLAG_UPDATE_CURRENT);
			amm.cancel(sender);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	/*
	* cancel all the alarms by id
	*/
	public boolean cancelAll(SharedPreferences pre) {
		// Each stored key is treated as a notification id string; a key that isn't an integer
		// makes cancelAlarm return false, which only shows in the log, and the method still
		// returns true.
		Map<String, Object> allObjects = (Map<String, Object>) pre.getAll();
		Set<String> keys = allObjects.keySet();
		for(String s : keys) {
			Log.d("alarmhelper", "Canceling notification with id: " + s + " result: " + cancelAlarm(s));
		}
		return true;
	}
	
	
	private AlarmManager getAlarmManager()
	{
		return (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
	}
	
	
	
	//schedule one notification, repeating when timeInterval is not 0
    public void scheduleNotification(int id, String title, String tickerText, Calendar time, long timeInterval) {
    	// With no context nothing is scheduled, and the caller gets no signal except the log.
    	if(ctx == null) {
    		Log.i(TAG, "scheduleNotification end, context is null.");
    		return;
    	}
    	long lTime = time.getTimeInMillis();
        Intent intent = new Intent(ctx, receiver);
        // Hour and minute travel with the intent so the receiver can compare them with the clock
        // at delivery.
        int hourOfDay =   time.get(Calendar.HOUR_OF_DAY);
        int minutes = time.get(Calendar.MINUTE);
        
        intent.setAction(AlarmReceiver.ALARM_ACTION);
        intent.putExtra(AlarmReceiver.TITLE, title);
        intent.putExtra(AlarmReceiver.TICKER_TEXT, tickerText);
        intent.putExtra(AlarmReceiver.NOTIFICATION_ID, String.valueOf(id));
        intent.putExtra(AlarmReceiver.HOUR_OF_DAY, hourOfDay);
        intent.putExtra(AlarmReceiver.MINUTE, minutes);
        // Lollipop and later use AppConfig.notifyIconRes as the small icon; older versions reuse
        // the app icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
 	        intent.putExtra(AlarmReceiver.SMALL_ICON_ID, AppConfig.notifyIconRes);
        } else {
 	        intent.putExtra(AlarmReceiver.SMALL_ICON_ID, AppConfig.appIconRes);
        }
        intent.putExtra(AlarmReceiver.LARGE_ICON_ID, AppConfig.appIconRes);
        
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT makes rescheduling an id replace that alarm's extras rather than add
        // a second alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_BASE + id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A zero interval gives a one-shot alarm using the most exact call the API level offers:
        // setExactAndAllowWhileIdle from M, which can fire in Doze, setExact from KitKat, plain
        // set before.
        if (timeInterval == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, lTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, lTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, lTime, pendingIntent);
            }
        } else {
            // timeInterval is in milliseconds; repeats are inexact, so deliveries can drift from
            // lTime plus multiples of it.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, lTime, timeInterval, pendingIntent);
        }
        Log.i(TAG, "scheduleNotification end. " + lTime);
        
    }
    
  //cancel all notifications
    public void unScheduleNotification() {
    	Log.i(TAG, "unScheduleNotification start");
        // Clears every notification this app is showing before the alarm sweep.
        NotificationManager mNotificationManager = (NotificationManager)  ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, receiver);
        intent.setAction(AlarmReceiver.ALARM_ACTION);
        // Walks every possible request code rather than stored ids, because request code,
        // component and action alone identify each alarm.
        for(int i = 0; i < MAX_NOTIFICATION_NUMBER; i++){
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_BASE + i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        if(pendingIntent != null)
	        	alarmManager.cancel(pendingIntent);
        }
       
        Log.i(TAG, "unScheduleNotification end.");
    }
}

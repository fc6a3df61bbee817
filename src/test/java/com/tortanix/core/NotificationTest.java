/*
 * Checks local notifications: Utils collects notifications between the begin and end calls and
 * schedules an alarm for each through the receiver class named at the end, and firing that alarm's
 * PendingIntent makes the receiver post the notification. The tests inspect scheduled alarms and
 * posted notifications through shadows, send an alarm's operation directly, and read the tap
 * intent each notification carries back to the game. One test changes the default time zone, which
 * is restored after every test.
 */
package com.tortanix.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final UnityHost unity = new UnityHost();
    private final AlarmManager alarms = (AlarmManager) unity.activity.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) unity.activity.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Captured when the test instance is built, so restoreZone can undo any zone change.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    private void fire(ScheduledAlarm alarm) throws Exception {
        // Sends the alarm's PendingIntent and idles the main looper so the receiver runs before
        // the notification is looked up.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        // Returns the active notification posted under this id, or null if there is none.
        for (StatusBarNotification shown : notifications.getActiveNotifications()) {
            if (shown.getId() == id) return shown.getNotification();
        }
        return null;
    }

    private Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void scheduledAlarmFiresAPlainNotificationAndUnscheduleCancelsAll() throws Exception {
        // A zone where it is now 14h, so a 12-hour stamp would differ.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        Utils.beginScheduleNotification();
        // Delay and repeat are given in seconds: 3600 becomes a trigger one hour ahead, and 86400
        // becomes an interval of 86400000 ms.
        Utils.addRepeatNotification(2, 3600, "Daily", "Come back", 86400);
        Utils.endScheduleNotification("com.tortanix.core.AlarmReceiver");
        assertEquals(86400000L, scheduled().get(0).interval);
        assertEquals(System.currentTimeMillis() + 3600000L, scheduled().get(0).triggerAtTime, 5000);
        // Each end cancels what the one before scheduled.
        Utils.beginScheduleNotification();
        Utils.addNotification(1, 0, "Lives", "Your lives are full");
        Utils.endScheduleNotification("com.tortanix.core.AlarmReceiver");
        // Only the new one-shot alarm remains.
        assertEquals(1, scheduled().size());
        fire(scheduled().get(0));
        Notification posted = posted(1);
        assertEquals("Lives", shadowOf(posted).getContentTitle());
        assertEquals("Your lives are full", shadowOf(posted).getContentText());
        Intent tap = tapOf(posted);
        assertEquals(TortaNixUnityActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the id as a string, plus a stamp of when the notification fired.
        assertEquals("1", tap.getStringExtra("extra_tid"));
        String stamp = tap.getStringExtra("extra_notificationTime");
        // The first 13 characters hold the date and hour, which must read 14 in this zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd 14").format(new Date()), stamp.substring(0, 13));

        // Unscheduling removes every alarm and also clears the posted notifications.
        Utils.unScheduleNotification("com.tortanix.core.AlarmReceiver");
        assertTrue(scheduled().isEmpty());
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void customNotificationFromTheTickerFormatKeepsEachTap() throws Exception {
        Utils.beginScheduleNotification();
        // Pipe-separated content makes MyAlarmReceiver build a custom view, and its first field
        // becomes the tap's extra_context.
        Utils.addNotification(3, 0, "Story", "New chapter|activity|icon.png|logo.png|bg.png");
        Utils.endScheduleNotification("com.tortanix.core.MyAlarmReceiver");
        // The alarm targets whichever receiver class was named at the end call.
        assertEquals(MyAlarmReceiver.class.getName(), shadowOf(scheduled().get(0).operation).getSavedIntent().getComponent().getClassName());
        fire(scheduled().get(0));
        Notification story = posted(3);
        assertNotNull(story.contentView);
        assertEquals(MyAlarmReceiver.CHANNEL_ID, story.getChannelId());
        assertEquals("New chapter", tapOf(story).getStringExtra("extra_context"));

        // A second custom notification posted directly must leave the first one's tap intent
        // uncancelled and still carrying id 3, so the two PendingIntents are never merged.
        MyAlarmReceiver.NotificationLocalMessage(unity.activity, 4, "Gift", "A gift|common|icon.png|logo.png|bg.png", true);
        Notification gift = posted(4);
        assertEquals("4", tapOf(gift).getStringExtra("extra_tid"));
        assertFalse(shadowOf(story.contentIntent).isCanceled());
        assertEquals("3", tapOf(story).getStringExtra("extra_tid"));

        // Content with only three fields posts nothing.
        MyAlarmReceiver.NotificationLocalMessage(unity.activity, 5, "Short", "only|three|fields", false);
        assertNull(posted(5));
    }

    @Test
    public void cancelAlarmCancelsTheAlarmScheduledUnderItsId() {
        AlarmHelper helper = new AlarmHelper(unity.activity, "com.tortanix.core.AlarmReceiver");
        helper.scheduleNotification(7, "A", "a", Calendar.getInstance(), 0);
        helper.scheduleNotification(8, "B", "b", Calendar.getInstance(), 0);
        // cancelAlarm parses the id; the alarm left is id 8's, with request code 1008, and a
        // non-numeric id returns false.
        assertTrue(helper.cancelAlarm("7"));
        assertEquals(1, scheduled().size());
        assertEquals(1008, shadowOf(scheduled().get(0).operation).getRequestCode());
        assertFalse(helper.cancelAlarm("seven"));
    }

    @Test
    public void afterAnIconSwitchTheAlarmsTapStillOpensTheGame() throws Exception {
        // After the icon switch the tap still names the game activity class.
        MyUtils.switchAppIcon("IconFestival");
        Utils.beginScheduleNotification();
        Utils.addNotification(6, 0, "Lives", "Your lives are full");
        Utils.endScheduleNotification("com.tortanix.core.AlarmReceiver");
        fire(scheduled().get(0));
        assertEquals(TortaNixUnityActivity.class.getName(), tapOf(posted(6)).getComponent().getClassName());
    }

    @Test
    public void alarmWithoutANumericIdPostsNothing() {
        // A non-numeric id makes both receivers post nothing, and neither throws.
        Intent alarm = new Intent(unity.activity, AlarmReceiver.class).putExtra(AlarmReceiver.NOTIFICATION_ID, "x");
        new AlarmReceiver().onReceive(unity.activity, alarm);
        new MyAlarmReceiver().onReceive(unity.activity, alarm);
        assertEquals(0, notifications.getActiveNotifications().length);
    }
}

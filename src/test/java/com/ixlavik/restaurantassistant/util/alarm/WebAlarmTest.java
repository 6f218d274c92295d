/*
 * Tests MyUtil.setAlarm. Two calls leave a single exact RTC_WAKEUP alarm at the second call's
 * time. Firing that alarm posts a notification with the given title and text. Tapping it opens
 * notifyActionActivity, which finishes straight away. A time string not in yyyy-MM-dd HH:mm:ss
 * form throws ParseException.
 */
package com.ixlavik.restaurantassistant.util.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ixlavik.restaurantassistant.util.MyUtil;
import com.ixlavik.restaurantassistant.util.notifyActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void laterReminderReplacesEarlierAndNotifies() throws Exception {
        MyUtil.setAlarm(app, "Lunch", "Table 4", "2030-01-02 12:00:00");
        MyUtil.setAlarm(app, "Dinner", "Table 9", "2030-01-02 18:30:00");
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = am.getScheduledAlarms();
        // The second call replaces the first rather than adding another alarm.
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Parsed with the same pattern in the default time zone, so the trigger matches whatever
        // zone setAlarm uses for parsing.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-02 18:30:00").getTime(), alarm.getTriggerAtMs());
        // A window of 0 means an exact alarm, not a batched one.
        assertEquals(0, alarm.getWindowLengthMs());

        am.fireAlarm(alarm);
        // fireAlarm sends the alarm's PendingIntent. Idling lets the main looper run the receiver
        // that posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Dinner", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Table 9", n.extras.getString(Notification.EXTRA_TEXT));
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(notifyActionActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(notifyActionActivity.class, tap).create().get().isFinishing());
    }

    @Test(expected = ParseException.class)
    public void timeInWrongFormThrows() throws Exception {
        MyUtil.setAlarm(app, "Lunch", "Table 4", "12:00 tomorrow");
    }
}

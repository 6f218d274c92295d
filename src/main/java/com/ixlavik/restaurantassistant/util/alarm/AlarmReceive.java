package com.ixlavik.restaurantassistant.util.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.util.notifyActionActivity;

/**
 * 提醒: the alarm set by MyUtil.setAlarm posts a notification with its title and content; a tap
 * opens notifyActionActivity, which brings the app forward.
 */
public class AlarmReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        // The same title and content give the same id, so a repeated alarm replaces its
        // notification. A null title or content adds "null" to the hashed text.
        notify(context, (title + content).hashCode(), title, content, new Intent(context, notifyActionActivity.class));
    }

    /**
     * Posts a notification that opens the given activity intent when tapped. The id is also the
     * PendingIntent's request code, so notifications with other ids keep their own extras.
     */
    public static void notify(Context context, int id, String title, String content, Intent tap) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "app_notify";
        // Channels exist only from O on. Creating an existing channel again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(channel, context.getString(R.string.web_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // UPDATE_CURRENT puts the newest extras into a PendingIntent with the same id.
        // FLAG_IMMUTABLE exists only from M.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        nm.notify(id, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, tap, flags))
                .build());
    }
}

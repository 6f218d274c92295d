/*
 * Robolectric test of the push path from splash to page. The splash is created with requestUrl set
 * to a loopback address, then restored in a finally block. It still starts GetuiPushService and
 * sets a client ID. push hands a message to PushManager, takes the service intent that was
 * started, and runs GetuiPushIntentService on it. Each valid message becomes a notification.
 * Tapping one goes through NotifyActionActivity, which finishes at once and opens QuickWebLoader
 * on the message's url.
 */
package com.ixlavik.restaurantassistant.service.getui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.ixlavik.restaurantassistant.AppApplication;
import com.ixlavik.restaurantassistant.Configure;
import com.ixlavik.restaurantassistant.activity.LunchActivity;
import com.ixlavik.restaurantassistant.activity.NotifyActionActivity;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.view.QuickWebLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPushTest {
    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    private void push(String message) {
        PushManager.getInstance().deliver(app, message.getBytes());
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand with flags 0 and start id 1 runs the message handling that turns the
        // payload into a notification.
        Robolectric.buildService(GetuiPushIntentService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void pushedMessagesOpenTheirPagesWhenTapped() throws Exception {
        String url = Configure.requestUrl;
        // Points the splash at a local address so its startup requests do not reach the configured
        // backend.
        Configure.requestUrl = "http://127.0.0.1:1/";
        try {
            Robolectric.buildActivity(LunchActivity.class).create();
        } finally {
            Configure.requestUrl = url;
        }
        assertEquals(GetuiPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(app.getGeTuiCID().isEmpty());

        // The payload uses JSON with single-quoted keys and values, and the handler accepts it.
        push("{'title':'Order 12','content':'Ready to serve','url':'http://127.0.0.1/order/12'}");
        push("{'title':'Lunch offer','content':'Half price','url':'http://127.0.0.1/offer'}");
        // Text that is not JSON posts nothing and does not throw, which the count of 2 below
        // confirms.
        push("not a message");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        // The order of the notifications is not assumed; the title picks which text and URL to
        // expect.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            boolean order = "Order 12".equals(n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(order ? "Ready to serve" : "Half price", n.extras.getString(Notification.EXTRA_TEXT));
            // Firing the PendingIntent stands in for a user's tap on the notification.
            n.contentIntent.send();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(NotifyActionActivity.class.getName(), tap.getComponent().getClassName());
            assertTrue(Robolectric.buildActivity(NotifyActionActivity.class, tap).create().get().isFinishing());
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(QuickWebLoader.class.getName(), page.getComponent().getClassName());
            assertEquals(order ? "http://127.0.0.1/order/12" : "http://127.0.0.1/offer", ((QuickBean) page.getSerializableExtra("bean")).pageUrl);
        }
    }
}

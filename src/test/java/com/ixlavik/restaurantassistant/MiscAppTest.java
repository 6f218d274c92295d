/*
 * Robolectric tests of app-wide behaviour: what AppApplication sets up at start, the launcher
 * badge broadcasts sent as an activity goes to the background and back, and how a web page is
 * opened. Each assertion checks state left by app code, so the order of calls inside a test
 * matters.
 */
package com.ixlavik.restaurantassistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.view.ViewGroup;
import com.ixlavik.restaurantassistant.activity.*;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.view.QuickWebLoader;
import com.ixlavik.restaurantassistant.util.*;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MiscAppTest {
    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    @Test
    public void appStart() {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(FileDownloadHelper.getAppContext());
        // The setting is off by default; it reads true only after the preference is written and
        // onCreate runs again.
        assertFalse(app.getEnableGeTuiNotify());
        MySysSharedpreferences.putBooleanPreferences(app, "enableGeTui", true);
        app.onCreate();
        assertTrue(app.getEnableGeTuiNotify());
    }

    @Test
    public void badgeInBackground() {
        MyUtil.setBadge(app, 5);
        // Setting up the activity sends the first badge broadcast, with count 0, because the
        // activity is in the foreground.
        var c = Robolectric.buildActivity(HelloViewController.class).setup();
        assertEquals(1, ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildCount());
        assertBadge(1, 0);
        // Going to the background sends the stored count of 5, and coming back sends 0.
        c.pause().stop();
        assertBadge(2, 5);
        c.restart();
        assertBadge(3, 0);
        // With the stored count reset to 0, stopping still sends a broadcast, but with 0.
        MyUtil.setBadge(app, 0);
        c.stop();
        assertBadge(4, 0);
    }

    /**
     * sent is the expected total of broadcasts so far; the last one must carry the count and the
     * LunchActivity launcher component.
     */
    private void assertBadge(int sent, int count) {
        var all = shadowOf(app).getBroadcastIntents();
        assertEquals(sent, all.size());
        Intent i = all.get(sent - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", i.getAction());
        assertEquals(count, i.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), i.getStringExtra("badge_count_package_name"));
        assertEquals(LunchActivity.class.getName(), i.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void webPage() {
        String url = "http://127.0.0.1/a";
        app.openNewWebview(url);
        // Both the started intent and the one built directly must target QuickWebLoader and carry
        // the url in their QuickBean.
        for (Intent i : new Intent[]{shadowOf(app).getNextStartedActivity(), app.getQuickWebLoaderIntent(url)}) {
            assertEquals(QuickWebLoader.class.getName(), i.getComponent().getClassName());
            assertEquals(url, ((QuickBean) i.getSerializableExtra("bean")).pageUrl);
        }
    }
}

/*
 * Robolectric tests that drive app entry points and check the activities they start and the text
 * those screens show. Most tests call an AppApplication method, take the intent it started with
 * next, and build that activity from the intent with open, which also runs pending main-looper
 * work. The screens covered are the main menu with its device-admin request, music and video
 * playback, recording, the location display with permission handling, and the language choice.
 */
package com.ixlavik.restaurantassistant.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.location.*;
import android.view.View;
import android.widget.*;
import com.ixlavik.restaurantassistant.*;
import com.ixlavik.restaurantassistant.jsbridge.view.QuickWebLoader;
import com.ixlavik.restaurantassistant.util.MyUtil;
import com.yanzhenjie.permission.PermissionActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MiscActivityTest {
    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    /**
     * Pops the next started-activity intent and fails unless it targets c, so each call uses up
     * one intent, in order.
     */
    private Intent next(Class<?> c) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private <T extends Activity> T open(Class<T> c) {
        T a = Robolectric.buildActivity(c, next(c)).setup().get();
        // Runs posted work so that text set after setup is there when the test reads it.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Opens the LocationDemo the app just started and returns its location text.
     */
    private String place() {
        return text(open(LocationDemo.class), R.id.tvLocation);
    }

    private Locale locale(Context x) {
        // Reads the context's current configuration, so it reflects any locale the app applied to
        // that context.
        return x.getResources().getConfiguration().locale;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreen() throws Exception {
        var admin = new ComponentName(app, MainActivity.AdminReceiver.class);
        // Creating the receiver by reflection checks that it has a public no-argument constructor,
        // which the system needs to make one.
        MainActivity.AdminReceiver.class.getConstructor().newInstance();
        // The first pass has no active admin and expects the app to ask for one; once the shadow
        // marks the admin active, the second pass expects no request.
        for (boolean active : new boolean[]{false, true}) {
            var a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // At startup the web loader opens first and the permission screen second.
            assertNotNull(next(QuickWebLoader.class).getSerializableExtra("bean"));
            next(PermissionActivity.class);
            Intent ask = shadowOf(app).getNextStartedActivity();
            assertEquals(active ? null : admin, ask == null ? null : ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
            a.findViewById(R.id.btnMusic).performClick();
            next(MusicActivity.class);
            a.findViewById(R.id.btnVideo).performClick();
            // The video button starts VideoActivity with an empty URL.
            assertEquals("", next(VideoActivity.class).getStringExtra("videoURL"));
            shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        }
    }

    @Test
    public void music() {
        for (String url : new String[]{"http://127.0.0.1/a.mp3", "http://127.0.0.1/b.mp3"}) {
            // Registers a 60 s length with no prepare delay so the shadow player can prepare this
            // URL.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            app.openMusic(url);
            var a = open(MusicActivity.class);
            // The label starts as Pause, so playback begins on open, and each click toggles it.
            for (String state : new String[]{"Pause", "Play", "Pause"}) {
                assertEquals(state, text(a, R.id.btnPlay));
                a.findViewById(R.id.btnPlay).performClick();
            }
        }
    }

    @Test
    public void video() {
        // The empty URL comes last; it checks that nothing is set or started.
        for (String url : new String[]{"http://127.0.0.1/a.mp4", "http://127.0.0.1/b.mp4", ""}) {
            app.openVideo(url);
            var v = shadowOf((VideoView) open(VideoActivity.class).findViewById(R.id.videoView));
            assertEquals(url.isEmpty() ? null : url, v.getVideoURIString());
            assertEquals(!url.isEmpty(), v.getCurrentVideoState() == ShadowVideoView.START);
        }
        // Only the empty-URL pass produces this toast.
        assertEquals("No video to play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void record() {
        app.recordVideo();
        var a = open(RecordActivity.class);
        // A regex: the file is record_ followed by digits and .mp4, in the app's external files
        // folder.
        String file = a.getExternalFilesDir(null) + "/record_\\d+\\.mp4";
        for (int n = 0; n < 4; n++) {
            a.findViewById(R.id.btnRecord).performClick();
            // Even clicks start recording and odd clicks stop it, twice over, so a second session
            // must work after the first.
            assertEquals(n % 2 == 0 ? "Stop" : "Record", text(a, R.id.btnRecord));
            assertTrue(text(a, R.id.tvRecord).matches((n % 2 == 0 ? "Recording to " : "Saved to ") + file));
        }
    }

    @Test
    public void location() {
        app.showLocationInfo(new Intent().putExtra("Name", "Shop").putExtra("Address", "1 Road")
                .putExtra("Latitude", 22.5).putExtra("Longitude", 114.25));
        // The extras are shown with six decimals and a fixed scale of 18, and no other activity is
        // started.
        assertEquals("Shop\n1 Road\nLatitude: 22.500000\nLongitude: 114.250000\nScale: 18", place());
        assertNull(shadowOf(app).getNextStartedActivity());
        var l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.2);
        l.setLongitude(121.5);
        // A GPS fix that the location manager reports once permission is held.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        String[] asked = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        app.getLocation();
        var screen = open(LocationDemo.class);
        var ask = Robolectric.buildActivity(PermissionActivity.class, next(PermissionActivity.class)).setup().get();
        assertArrayEquals(asked, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        // Both permissions are denied; after a second of looper time the open screen shows that no
        // location is known.
        ask.onRequestPermissionsResult(1, asked, new int[]{-1, -1});
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("No known location", text(screen, R.id.tvLocation));
        shadowOf(app).grantPermissions(asked);
        app.getLocation();
        // Once the permissions are granted, getLocation shows the simulated fix.
        assertEquals("Latitude: 31.200000\nLongitude: 121.500000", place());
    }

    @Test
    public void language() {
        app.setLanguage();
        var c = Robolectric.buildActivity(LanguageSettingActivity.class, next(LanguageSettingActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        var a = c.get();
        ListView list = a.findViewById(R.id.lvList);
        // Ten languages are listed; the third and fourth rows are Korean and Japanese.
        assertEquals(10, list.getCount());
        View ko = list.getChildAt(2), ja = list.getChildAt(3);
        ko.performClick();
        // Clicking a row changes the activity's locale at once.
        assertEquals(Locale.KOREAN, locale(a));
        ja.performClick();
        assertEquals(Locale.JAPANESE, locale(a));
        assertEquals(View.INVISIBLE, ko.findViewById(R.id.ivTick).getVisibility());
        // Only the chosen row shows its tick.
        assertEquals(View.VISIBLE, ja.findViewById(R.id.ivTick).getVisibility());
        ShadowLooper.idleMainLooper();
        // Choosing a language recreates the activity once the looper runs.
        assertNotSame(a, c.get());
        MyUtil.setLanguage(app, "de");
        assertEquals(Locale.GERMAN, locale(app));
        // An unknown code falls back to English.
        MyUtil.setLanguage(app, "xx");
        assertEquals(Locale.ENGLISH, locale(app));
        // Back finishes the recreated activity.
        c.get().findViewById(R.id.btnBack).performClick();
        assertTrue(c.get().isFinishing());
    }
}

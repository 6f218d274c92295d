/*
 * Robolectric tests of the app's start flow: the splash screen, the advert screen, the welcome
 * screen and the retry screen. Each test runs against a local BackendServer that setUp starts and
 * tearDown stops. setUp also points the static Configure.requestUrl at that server, and tearDown
 * restores the value saved when the test object was built. Screens are built from intents and the
 * main looper is idled to fire their timers. Each check then pops the next started activity to see
 * where a screen routed and with which extras. The splash test launches several times in a row,
 * because the advert stored by one launch decides where the next launch goes.
 */
package com.ixlavik.restaurantassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixlavik.restaurantassistant.Configure;
import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.view.QuickWebLoader;
import com.ixlavik.restaurantassistant.util.MySysSharedpreferences;
import com.ixlavik.restaurantassistant.util.SharedpreferencesUtil;
import com.ixlavik.restaurantassistant.util.common.RuntimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Loopback URLs that only travel as extras and are compared with QuickBean.pageUrl; nothing is
     * fetched from them.
     */
    private static final String HOME = "http://127.0.0.1/home", JUMP = "http://127.0.0.1/jump";
    /**
     * Read when the test object is built, before setUp overwrites the static field, so tearDown
     * can put the configured value back.
     */
    private final String requestUrl = Configure.requestUrl;
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so every URL aimed at it, such as the advert
        // resource URL, is built from baseUrl() rather than written out.
        server = BackendServer.start(0);
        Configure.requestUrl = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // Without these grants the splash could not save the advert video to external storage, and
        // it would not pass sdCardPermission as true.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        server.stop();
        Configure.requestUrl = requestUrl;
    }

    /** Idles the main looper (clock held) until done, for up to 30 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 1500 rounds of 20 ms give the 30 s limit. The real sleep lets background work, such as
        // downloads and file writes, post back to the main looper. idle() only runs what is
        // already due and does not move the paused clock.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more so that a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    private static void idle(long ms) {
        // Moves the paused looper clock forward by ms, so delayed posts and countdown ticks run
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent next(Class<? extends Activity> type) {
        // Each call takes one intent off the queue of started activities, so checks consume them
        // in order. If nothing was started, the null result makes this line throw.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private byte[] png() throws Exception {
        // The app's own drawable serves as the image payload for both the start logo and the
        // advert.
        return app.getResources().openRawResource(R.drawable.lunch).readAllBytes();
    }

    private QuickBean page() {
        // QuickWebLoader gets its page as a serialized QuickBean under the "bean" extra.
        return (QuickBean) next(QuickWebLoader.class).getSerializableExtra("bean");
    }

    /**
     * Passes the same extras the splash passes, so AdvActivity can be tested without the splash.
     * setup() takes it through create, start and resume.
     */
    private ActivityController<AdvActivity> advert(int type, String jumpUrl, int time) {
        Intent i = new Intent(app, AdvActivity.class).putExtra("webUrl", HOME).putExtra("advType", type).putExtra("advId", "7")
                .putExtra("advResourceUrl", server.baseUrl() + "files/ad.png").putExtra("advJumpUrl", jumpUrl).putExtra("advTime", time);
        return Robolectric.buildActivity(AdvActivity.class, i).setup();
    }

    /** Runs the splash until the backend's advert is stored and the 1.5 s are up. */
    private Intent launch(String storedId, Class<? extends Activity> route) throws Exception {
        // The splash fetches the advert in the background, so the test waits for the id to land in
        // Adv_Id. That stored id is what the next launch routes on.
        Robolectric.buildActivity(LunchActivity.class).setup();
        await(() -> storedId.equals(MySysSharedpreferences.getStringPreferences(app, "Adv_Id")));
        // Moves past the splash delay so the splash starts its next screen.
        idle(1500);
        return next(route);
    }

    @Test
    public void splashRoutesByFirstRunAndTheAdvertStoredByTheLaunchBefore() throws Exception {
        server.setStartLogo(png());
        // A first launch has no stored advert and goes to the welcome screen. Advert 7 (type 1,
        // image, JUMP, 4 s) is only stored for the next launch.
        server.setAdvert(1, "7", "ad.png", png(), JUMP, 4, "");
        assertEquals(Configure.getServerUrl(), launch("7", WelcomeActivity.class).getStringExtra("HomeUrl"));
        // Also waits for the start logo download, so it does not overlap the next launch.
        await(() -> MySysSharedpreferences.getBooleanPreferences(app, "Lunch_Image_Ready"));

        // The backend now offers video advert 8, but this launch shows advert 7 from the last run.
        // Meanwhile the 3 video bytes are saved as advResource.mp4.
        server.setAdvert(2, "8", "ad.mp4", new byte[]{1, 2, 3}, "", 5, "");
        Intent adv = launch("8", AdvActivity.class);
        assertEquals(1, adv.getIntExtra("advType", 0));
        assertEquals(server.baseUrl() + "files/ad.png", adv.getStringExtra("advResourceUrl"));
        assertEquals(JUMP, adv.getStringExtra("advJumpUrl"));
        assertEquals(4, adv.getIntExtra("advTime", 0));
        File video = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/advResource.mp4");
        assertEquals(3, video.length());

        // Advert 9 has no resource. This launch shows the stored video advert 8 as type 2, and its
        // VideoView plays the local file.
        server.setAdvert(3, "9", null, null, "", 5, "");
        adv = launch("9", AdvActivity.class);
        assertEquals(2, adv.getIntExtra("advType", 0));
        assertTrue(adv.getBooleanExtra("sdCardPermission", false));
        VideoView view = Robolectric.buildActivity(AdvActivity.class, adv).setup().get().findViewById(R.id.iv_video_adv_activity);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());

        // The stored advert 9 has type 3 and no file, so the splash goes straight to the web page
        // with the server URL.
        assertEquals(Configure.getServerUrl(), ((QuickBean) launch("9", QuickWebLoader.class).getSerializableExtra("bean")).pageUrl);
    }

    @Test
    public void splashShowsAnAdvertThroughItsDateOnly() throws Exception {
        // The first launch goes to the welcome screen. On the second launch, the stored advert 5
        // is dated yesterday, so the splash skips it and opens the web page. Advert 6, dated
        // today, is shown on the third launch.
        server.setAdvert(1, "5", "ad.png", png(), JUMP, 5, LocalDate.now().minusDays(1).toString());
        launch("5", WelcomeActivity.class);
        server.setAdvert(1, "6", "ad.png", png(), JUMP, 5, LocalDate.now().toString());
        launch("6", QuickWebLoader.class);
        launch("6", AdvActivity.class);
    }

    @Test
    public void advertCountsDownAndATapOpensTheJumpUrlAndReportsShowAndClick() throws Exception {
        ActivityController<AdvActivity> c = advert(1, JUMP, 3);
        TextView label = c.get().findViewById(R.id.tv_pass_adv_activity);
        // The label counts down once a second: 3 s gives "3s Skip", then "2s Skip" after 1000 ms.
        assertEquals("3s Skip", label.getText().toString());
        idle(1000);
        assertEquals("2s Skip", label.getText().toString());
        // A tap on the whole frame opens JUMP with the close button hidden (isShowClose 0). The
        // backend then records one show and one click for id "7".
        c.get().findViewById(R.id.fl_all_adv_activity).performClick();
        QuickBean bean = page();
        assertEquals(JUMP, bean.pageUrl);
        assertEquals(0, bean.isShowClose);
        await(() -> server.shows.equals(List.of("7")) && server.clicks.equals(List.of("7")));
        // While the jump page is in front, the ending countdown starts nothing. Coming back,
        // through pause and resume, sends the advert to HOME and finishes it.
        idle(5000);
        assertNull(shadowOf(app).getNextStartedActivity());
        c.pause().resume();
        assertEquals(HOME, page().pageUrl);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void advertLeavesForTheMainPageWhenTheCountdownEndsOrOnSkip() {
        // With no sdCardPermission extra, the video advert plays the remote resource URL directly.
        // After 1 of its 2 s nothing has happened; at 2 s it opens HOME.
        AdvActivity video = advert(2, JUMP, 2).get();
        VideoView view = video.findViewById(R.id.iv_video_adv_activity);
        assertEquals(server.baseUrl() + "files/ad.png", shadowOf(view).getVideoPath());
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(1000);
        assertEquals(HOME, page().pageUrl);
        assertTrue(video.isFinishing());

        AdvActivity image = advert(1, JUMP, 5).get();
        // The skip label leaves at once, without waiting out the 5 s.
        image.findViewById(R.id.tv_pass_adv_activity).performClick();
        assertEquals(HOME, page().pageUrl);
        assertTrue(image.isFinishing());
    }

    @Test
    public void advertWithoutAnHttpLinkShowsUrlErrorOnTap() {
        // An empty link and a non-http link both give the url_error toast. The count of 2 shows
        // one toast per tap and no page opened.
        for (String url : new String[]{"", "ftp://127.0.0.1/x"}) {
            advert(1, url, 5).get().findViewById(R.id.fl_all_adv_activity).performClick();
            assertEquals(app.getString(R.string.url_error), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void welcomeEnterOpensTheHomeUrl() {
        Intent i = new Intent(app, WelcomeActivity.class).putExtra("HomeUrl", HOME);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, i).setup().get();
        // The enter button opens whatever URL came in the HomeUrl extra, then finishes the welcome
        // screen.
        welcome.findViewById(R.id.tv_enter_welcome_activity).performClick();
        assertEquals(HOME, page().pageUrl);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void retryStaysOnAnEmptyH5VersionAndRoutesOnAGoodAnswer() throws Exception {
        // Saves the installed version code under the "code" key before the retry screen runs.
        SharedpreferencesUtil.putIntPreferences(app, SharedpreferencesUtil.VERSION_CODE_NAME, "code", RuntimeUtil.getVersionCode(app));
        // An empty H5 version answer counts as a server error: the screen shows status_sever_error
        // and stays open.
        server.h5Version = "";
        LunchErrorActivity retry = Robolectric.buildActivity(LunchErrorActivity.class).setup().get();
        View again = retry.findViewById(R.id.tv_luncherror_getagain_activity);
        again.performClick();
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.status_sever_error), ShadowToast.getTextOfLatestToast());
        assertFalse(retry.isFinishing());
        // Any non-empty version lets the retry finish and open the server URL.
        server.h5Version = "v2";
        again.performClick();
        await(retry::isFinishing);
        assertEquals(Configure.getServerUrl(), page().pageUrl);
    }
}

/*
 * The app's start: Robolectric stands in for the Android device and system. This host does the
 * host's part only: it starts the backend stand-in on a loopback port, points the app's request
 * URL at it, lets Robolectric create the manifest's Application, starts the launcher activity as
 * a launcher would, runs the main looper in step with the clock, starts each activity that the app
 * asks for, and prints each screen that opens and the URL that each web page loads. The app is
 * launched twice (as a user would open it twice), since the splash stores the backend's advert for
 * the next launch.
 * Run: mvn -q test-compile exec:exec@start
 */
package com.ixlavik.restaurantassistant.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixlavik.restaurantassistant.Configure;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Each step moves the main looper 100 ms and sleeps 100 ms, so background threads such as
     * network calls keep pace with the looper clock.
     */
    private static final long STEP_MS = 100;
    /** How long a launch runs before the host stops it: past the splash and a short advert. */
    private static final long LAUNCH_MS = 12_000;

    public static void main(String[] args) {
        // Running through JUnitCore lets the Robolectric runner build the environment. The exit
        // code is 1 if the run failed.
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            Configure.requestUrl = backend.baseUrl();
            System.out.println("backend stand-in: " + backend.baseUrl());
            // What the backend serves: the bundled start image, also as a 3-second image advert.
            byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/lunch.png"));
            backend.setStartLogo(png);
            // An image advert using the start image, shown for 3 seconds, with today as its last
            // day so it is still due.
            backend.setAdvert(1, "1", "ad.png", png, backend.baseUrl() + "files/ad.png", 3, LocalDate.now().toString());
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            // The device's user allows every permission that the app asks for.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            for (int launch = 1; launch <= 2; launch++) {
                System.out.println("-- launch " + launch);
                launch(app);
            }
        } finally {
            backend.stop();
        }
    }

    private ActivityController<? extends Activity> top;
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();

    private void launch(Application app) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity matching MAIN and LAUNCHER is started. If none matches, get(0)
        // throws.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        start(main.setClassName(app, launcher.activityInfo.name));
        for (long t = 0; t < LAUNCH_MS; t += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(STEP_MS);
            Intent next;
            // Starts every activity the app asked for during this step, in the order it asked.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
            }
            // Finished screens below go first, so a finishing top never hands back to one of them.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stopped)) {
                if (controller.get().isFinishing()) {
                    controller.destroy();
                    stopped.remove(controller);
                }
            }
            // When the top finishes, the most recently stopped screen comes back, as on a back
            // stack.
            if (top != null && top.get().isFinishing()) {
                top.pause().stop().destroy();
                top = stopped.isEmpty() ? null : stopped.remove(stopped.size() - 1).restart().resume();
            }
        }
        // Whatever remains after LAUNCH_MS is torn down and the looper drained, so the next launch
        // starts with no screens.
        if (top != null) {
            top.pause().stop().destroy();
            top = null;
        }
        for (ActivityController<? extends Activity> controller : stopped) {
            controller.destroy();
        }
        stopped.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        // An intent with no component is only printed, never started, even if it would match an
        // activity of this app.
        if (intent.getComponent() == null) {
            System.out.println("intent for another app: " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("screen: " + type.getSimpleName());
        // The old top is paused before the new one is set up and stopped after it, the order
        // Android uses when one activity opens another.
        ActivityController<? extends Activity> previous = top == null ? null : top.pause();
        top = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            stopped.add(previous.stop());
        }
        WebView web = findWebView(top.get().getWindow().getDecorView());
        if (web != null) {
            System.out.println("web page: " + shadowOf(web).getLastLoadedUrl());
        }
    }

    /**
     * Depth-first search: the first WebView in child order wins.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

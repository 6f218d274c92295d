/*
 * Unit tests for util helpers. They cover CrashHandler's log and hand-on, MyUtil's toast,
 * clipboard, screen, time and background checks, and SoundUtil's temporary volume raise. They also
 * cover SharedpreferencesUtil round trips, RSAMallUtils block sizes, and the BluetoothErrCode
 * constants. Robolectric supplies the system services, and shadows feed the inputs, such as
 * process importance and sound load events.
 */
package com.ixlavik.restaurantassistant.util;

import static android.app.ActivityManager.RunningAppProcessInfo.*;
import static android.media.AudioManager.STREAM_MUSIC;
import static java.util.concurrent.TimeUnit.SECONDS;
import static com.ixlavik.restaurantassistant.util.RSAMallUtils.*;
import static com.ixlavik.restaurantassistant.util.SharedpreferencesUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.*;
import android.media.*;
import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.util.app.AppUtil;
import com.ixlavik.restaurantassistant.util.device.BluetoothErrCode;
import net.iharder.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MiscUtilTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void crashLoggedHandedOn() throws Exception {
        var seen = new ArrayList<Throwable>();
        var was = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before init so that CrashHandler keeps this recorder as the handler to hand
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        CrashHandler.getInstance().init();
        var log = new File(AppUtil.getApplicationContext().getFilesDir(), "crash.log");
        // Deleted first so the log holds only this test's two crashes.
        log.delete();
        for (String msg : new String[]{"first", "second"}) {
            // Each thread dies of an uncaught exception. join waits until the handler has finished
            // with it.
            Thread t = new Thread(() -> { throw new IllegalStateException(msg); });
            t.start();
            t.join();
        }
        Thread.setDefaultUncaughtExceptionHandler(was);
        // (?s) lets . cross lines. The pattern needs a first line ending in ": first" and a
        // tab-indented "at" frame. A later ": second" line and its frames must follow, so both
        // crashes are appended in order.
        assertTrue(Files.readString(log.toPath()).matches("(?s)[^\\n]+: first\n\tat .+: second\n\tat .+"));
        // Both crashes still reach the earlier handler after being logged.
        assertEquals(2, seen.size());
    }

    @Test
    public void myUtilHelpers() {
        MyUtil.showToast(c, "one");
        assertEquals("one", ShadowToast.getTextOfLatestToast());
        MyUtil.showToastCenter(c, "two");
        assertEquals("two", ShadowToast.getTextOfLatestToast());
        // The second string is non-ASCII, to check that the clipboard keeps it as it was.
        for (String s : new String[]{"abc", "订单 7"}) {
            MyUtil.copyToClipboard(c, s);
            assertEquals(s, c.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        }
        for (int w : new int[]{360, 480}) {
            // With mdpi, 1 dp is 1 px, so the expected size equals the dp values, for example
            // 360x720.
            RuntimeEnvironment.setQualifiers("w" + w + "dp-h" + 2 * w + "dp-mdpi");
            assertEquals(w + "x" + 2 * w, MyUtil.getScreenWidth(c) + "x" + MyUtil.getScreenHeight(c));
        }
        for (int h : new int[]{1, 23}) {
            // Month 0 is January. Hours 1 and 23 check the zero padding ("01:07") and the 24-hour
            // clock ("23:07").
            var t = new GregorianCalendar(2020, 0, 2, h, 7);
            assertEquals(String.format("%02d:07", h), MyUtil.getHMStringFromLong(t.getTimeInMillis()));
        }
        // The process must carry the app's package name for isAppInBackground to find it.
        // Foreground gives false; cached gives true.
        var p = new RunningAppProcessInfo("p", 1, new String[]{c.getPackageName()});
        shadowOf(c.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        for (int i : new int[]{IMPORTANCE_FOREGROUND, IMPORTANCE_CACHED}) {
            p.importance = i;
            assertEquals(i != IMPORTANCE_FOREGROUND, MyUtil.isAppInBackground(c));
        }
    }

    @Test
    public void soundRaisedThenRestored() throws Exception {
        var am = c.getSystemService(AudioManager.class);
        int max = am.getStreamMaxVolume(STREAM_MUSIC);
        // Reflection reaches SoundUtil's private SoundPool so that its shadow can report that the
        // sound has loaded.
        Field f = SoundUtil.class.getDeclaredField("sound_pool");
        f.setAccessible(true);
        for (int orig : new int[]{1, max}) {
            am.setStreamVolume(STREAM_MUSIC, orig, 0);
            var sound = new SoundUtil(c);
            var pool = shadowOf((SoundPool) f.get(sound));
            sound.playSoundRaw(R.raw.misc_beep);
            // Reporting the load completes the load listener, and the sound plays.
            pool.notifyResourceLoaded(R.raw.misc_beep, true);
            ShadowLooper.idleMainLooper(2, SECONDS);
            assertTrue(pool.wasResourcePlayed(R.raw.misc_beep));
            // The volume is raised to at least (max + 5) / 2. With a maximum of 15, a volume of 1
            // goes to 10 and a volume of 15 stays at 15.
            assertEquals(Math.max(orig, (max + 5) / 2), am.getStreamVolume(STREAM_MUSIC));
            // a second sound within the 5 s still ends on the volume from before the first
            sound.playSoundRaw(R.raw.misc_beep);
            pool.notifyResourceLoaded(R.raw.misc_beep, true);
            ShadowLooper.idleMainLooper(2, SECONDS);
            // The extra 5 s reach the restore step, which sets the volume back to where it was.
            ShadowLooper.idleMainLooper(5, SECONDS);
            assertEquals(orig, am.getStreamVolume(STREAM_MUSIC));
        }
    }

    @Test
    public void preferences() {
        for (int v : new int[]{7, -2}) {
            assertTrue(putIntPreferences(c, "p", "n", v) && putStringPreferences(c, "p", "s", "v" + v));
            // The string and the int are joined, so 7 gives "v77" and -2 gives "v-2-2".
            assertEquals("v" + v + v, getStringPreferences(c, "p", "s") + getIntPreferences(c, "p", "n"));
        }
        // A null context gives null rather than an exception.
        assertNull(getIntPreferences(null, "p", "n"));
    }

    @Test
    public void rsaBlocksAndBluetoothErrorCodes() throws Exception {
        var keys = generateKeyBytes();
        for (String text : new String[]{"short", "订单-".repeat(30)}) {
            assertEquals(text, RSADecode((PrivateKey) keys.get("privateKey"), RSAEncode((PublicKey) keys.get("publicKey"), text)));
            // Each plaintext block holds at most 117 bytes and becomes 128 cipher bytes. "short"
            // is 5 bytes, so 1 block of 128. The repeated text is 30 × 7 UTF-8 bytes = 210, so 2
            // blocks of 256.
            int blocks = (text.getBytes().length + 116) / 117;
            assertEquals(128 * blocks, Base64.decode(RSAEncode(getPublicKey(publicKey), text)).length);
        }
        // A null key gives null rather than an exception.
        assertNull(RSADecode(null, "x"));
        // Every public int constant is named with a 6-character prefix followed by the number it
        // holds.
        for (Field e : BluetoothErrCode.class.getFields()) {
            if (e.getType() == int.class) {
                assertEquals(e.getName(), Integer.parseInt(e.getName().substring(6)), e.getInt(null));
            }
        }
    }
}

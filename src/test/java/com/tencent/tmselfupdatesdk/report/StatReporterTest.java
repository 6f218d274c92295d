/*
 * Drives StatReporter against BackendServer's /stat endpoint and checks the text lines it posts
 * and how a failed batch is carried into the next post. The server and the listener are set up
 * once for the class because the reporter is a single shared instance. The listener added through
 * b.a().a pushes each request's err value into results. sent waits for one value, checks it, and
 * returns the newest body the server stored.
 */
package com.tencent.tmselfupdatesdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.tmassistantbase.c.b;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, application = Application.class)
public class StatReporterTest {
    /**
     * Static so the server, its URL and the listener outlive each test; setUp starts them only on
     * the first run.
     */
    private static BackendServer server;
    private static final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
    private StatReporter reporter;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            // Points statUrl at the loopback server before the reporter's first getInstance call.
            b.statUrl = server.baseUrl() + "stat";
            StatReporter.getInstance();
            // Registered after the reporter, so a result reaches the test once the reporter has it.
            b.a().a((seq, req, resp, err) -> results.add(err));
        }
        reporter = StatReporter.getInstance();
    }

    /**
     * Waits up to 10 s for the next request result, asserts it, then reads the last stored post,
     * which belongs to the request just reported.
     */
    private String sent(int result) throws Exception {
        assertEquals(Integer.valueOf(result), results.poll(10, TimeUnit.SECONDS));
        List<String> bodies = server.stats.bodies;
        return bodies.get(bodies.size() - 1);
    }

    @Test
    public void realtimeSendsRecordAndDropsBadOnes() throws Exception {
        // The negative type and the empty record produce no post, so the first result seen belongs
        // to "rec". A record goes out as "type record" followed by a newline.
        reporter.reportRealtime(-1, "neg");
        reporter.reportRealtime(3, "");
        reporter.reportRealtime(2, "rec");
        assertEquals("2 rec\n", sent(0));
    }

    @Test
    public void statusLinesAsBuilt() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        reporter.reportStatus(1, 5, 0);
        // A status line is the type, a space, a run of digits and pipe-separated fields. For type
        // 1 a trailing 0 argument is left out, while 7 is written.
        assertTrue(sent(0).matches("1 \\d+\\|\\|" + pkg + "\\|5\\|\n"));
        reporter.reportStatus(1, 5, 7);
        assertTrue(sent(0).matches("1 \\d+\\|\\|" + pkg + "\\|5\\|7\\|\n"));
        reporter.reportStatus(6, 5, 0);
        // For type 6 the same 0 argument is written out as a field.
        assertTrue(sent(0).matches("6 \\d+\\|\\|" + pkg + "\\|5\\|0\\|\n"));
        reporter.reportPackageStatus(2, 4, "a.b");
        // Package status lines carry 50801 in the second field and the given package name in the
        // third.
        assertTrue(sent(0).matches("2 \\d+\\|50801\\|a\\.b\\|4\\|\n"));
        reporter.reportPackageStatus(6, 4, "a.b");
        assertTrue(sent(0).matches("6 \\d+\\|50801\\|a\\.b\\|4\\|0\\|\n"));
        reporter.reportInstallTest(9);
        assertTrue(sent(0).matches("9 \\d+\\|50801\\|com\\.tencent\\.android\\.qqdownloader\\|\n"));
    }

    @Test
    public void failedBatchRidesWithNextAndSuccessClears() throws Exception {
        // While refuse is set the server answers 500 and the batch is kept. The next successful
        // post sends the new record first, then the kept one. A later post no longer includes
        // them.
        server.stats.refuse = true;
        reporter.reportRealtime(1, "a");
        assertEquals(Integer.valueOf(500), results.poll(10, TimeUnit.SECONDS));
        server.stats.refuse = false;
        reporter.reportRealtime(1, "b");
        assertEquals("1 b\n1 a\n", sent(0));
        reporter.reportRealtime(1, "c");
        assertEquals("1 c\n", sent(0));
    }

    @Test
    public void failureOfReplacedBatchKeepsNewest() throws Exception {
        // The second report replaces the first batch in the cache before the first one's failure
        // comes back; that stale result must not break the sender's callback.
        server.stats.refuse = true;
        reporter.reportRealtime(1, "x");
        reporter.reportRealtime(1, "y");
        assertEquals(Integer.valueOf(500), results.poll(10, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(500), results.poll(10, TimeUnit.SECONDS));
        server.stats.refuse = false;
        reporter.reportRealtime(1, "z");
        // Both refused batches travel with z, newest first: z, then y, then x.
        assertEquals("1 z\n1 y\n1 x\n", sent(0));
    }
}

/*
 * Runs a DownloadTask on its own thread against a loopback HttpServer that serves a 20000-byte
 * random file, with the test class acting as the task's callback. The server answers ranged
 * requests on /f with 206 and the requested slice, on /e with 500 and on other paths with 404. On
 * /whole it refuses any Range header with 416 and otherwise sends the whole file. The callbacks
 * hand out segments from a shared list, copy received bytes into a buffer and advance the
 * segment's start, count passes and completions, and release a semaphore whenever a segment is
 * handed back. Each test then checks the downloaded bytes, the result code and message, and the
 * report strings.
 */
package com.tencent.hlyyb.downloader.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.hlyyb.common.SendResult;
import com.tencent.hlyyb.common.net.NetUtil;
import com.tencent.hlyyb.downloader.core.host.Address;
import com.tencent.hlyyb.downloader.core.host.HostCache;
import com.tencent.hlyyb.downloader.manager.DownloaderHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, application = Application.class)
public class DownloadTaskTest implements TaskCallback {
    /**
     * The bytes come from a fixed seed in setUp, so every run serves the same content; got is
     * filled by onData at the offsets the task reports.
     */
    private final byte[] file = new byte[20000];
    private final byte[] got = new byte[file.length];
    /**
     * Shared by run and nextSegment. A segment counts as finished once onData has moved its start
     * up to its end.
     */
    private final List<SegmentRange> segments = new ArrayList<>();
    /**
     * Gets one permit per releaseSegment call; tests block on it until a pass has handed its
     * segment back.
     */
    private final Semaphore released = new Semaphore(0);
    /**
     * Replaced on every run and counted down by onComplete, so each await covers one task only.
     */
    private CountDownLatch done;
    private int passes;
    private int completes;
    private HttpServer server;
    private String base;
    private String closed;
    private boolean retryAllowed = true;

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(file);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/whole")) {
                // For /whole, a request with a Range header gets 416 with no body (length -1);
                // without one it gets 200 and the full file.
                boolean ranged = ex.getRequestHeaders().containsKey("Range");
                ex.sendResponseHeaders(ranged ? 416 : 200, ranged ? -1 : file.length);
                if (!ranged) {
                    ex.getResponseBody().write(file);
                }
                ex.close();
                return;
            }
            // Drops the six-character "bytes=" prefix and splits on the dash. The limit -1 keeps
            // an empty trailing part, so an open-ended range like "bytes=5000-" still yields two
            // elements.
            String[] range = ex.getRequestHeaders().getFirst("Range").substring(6).split("-", -1);
            int from = Integer.parseInt(range[0]);
            // An empty upper bound means up to the last byte: "bytes=5000-" gives from 5000, to
            // 19999, and a body of 15000 bytes.
            int to = range[1].isEmpty() ? file.length - 1 : Integer.parseInt(range[1]);
            boolean ok = ex.getRequestURI().getPath().equals("/f");
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            // Every ranged reply names this server's /f path in this header, whatever path was
            // asked for.
            ex.getResponseHeaders().add("X-Cdn-Ips", base + "/f");
            // Only /f gets 206, with a length of to + 1 - from, so bytes=0-4999 sends 5000 bytes.
            // /e gets 500, anything else 404, and non-206 replies carry no body.
            ex.sendResponseHeaders(ok ? 206 : ex.getRequestURI().getPath().equals("/e") ? 500 : 404, ok ? to + 1 - from : -1);
            if (ok) {
                ex.getResponseBody().write(file, from, to + 1 - from);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Binds a free loopback port and closes the socket at the end of the block, so the URL
        // points at a port that normally has no listener and connections to it fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/f";
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Resets per-run state, including permits left over from an earlier run, and appends the given
     * segment after any the test added first. It then starts the task on a new thread and returns
     * without waiting.
     */
    private DownloadTask run(HostCache cache, boolean direct, long... segment) throws Exception {
        done = new CountDownLatch(1);
        passes = completes = 0;
        released.drainPermits();
        segments.add(new SegmentRange(segment[0], segment[1]));
        DownloadTask task = new DownloadTask(cache, direct, 2000, () -> false, this, null, true);
        new Thread(task).start();
        return task;
    }

    @Test
    public void downloadsRangesAfterAFailingAddress() throws Exception {
        // The first address answers 404, while the source domain serves the ranges, so the
        // download must move on from the failing address.
        HostCache cache = new HostCache(base + "/missing");
        cache.setSrcDomain(base + "/f");
        // This segment is queued ahead of the one run adds, so 0-5000 is fetched before
        // 5000-20000.
        segments.add(new SegmentRange(0, 5000));
        DownloadTask task = run(cache, true, 5000, 20000);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(file, got);
        assertEquals(4, passes);
        assertEquals(1, completes);
        assertEquals(0, task.getLastResultCode());
        assertEquals("206 Partial Content", task.getLastResultMsg());
        assertEquals("0,,,127.0.0.1,,,,,,,,,,,0,,,;", task.buildReport());
        String[] report = task.getReportString().split(";");
        assertTrue(report[0].startsWith(task.getReportId() + ",0,"));
        // The first pass's record names the /missing address and carries its 404 result.
        assertTrue(report[1].startsWith("0,0:4:" + base + "/missing,") && report[1].contains(",404,-1,-1,"));
        // The Range header appears in the report with its comma escaped as %2C, the same escaping
        // the stats test shows.
        assertTrue(report[2].contains(",0-5000,bytes=0-%2C-1,0,0,0,5000-5000,"));
        assertEquals(4, report.length);
    }

    @Test
    public void cancelEndsTheRetryWait() throws Exception {
        // The closed port makes the first pass fail. The test waits until the task has handed its
        // segment back, so cancel arrives while the task waits to retry.
        DownloadTask task = run(new HostCache(closed), true, 0, 10);
        assertTrue(released.tryAcquire(5, TimeUnit.SECONDS));
        // Gives the task time to reach its retry wait before cancel is called.
        Thread.sleep(200);
        task.cancel();
        // -52 waits 3 s before the next pass
        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertEquals(-52, task.getLastResultCode());
        assertEquals(1, passes);
        assertEquals(1, completes);
    }

    @Test
    public void endsOnCodeMinus11AndAfterTenSecondsOfFailures() throws Exception {
        DownloadTask task = run(new HostCache("ftp://127.0.0.1/f"), true, 0, 10);
        // any other code would retry every second without end under the paused clock
        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertEquals(-11, task.getLastResultCode());
        // Against /e every pass gets 500. Moving the paused clock 11 s past the first failure
        // makes the next pass end the task, so only two passes run.
        task = run(new HostCache(base + "/e"), true, 0, 10);
        assertTrue(released.tryAcquire(5, TimeUnit.SECONDS));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(500, task.getLastResultCode());
        assertEquals(2, passes);
    }

    @Test
    public void refusedRangeIsAskedAgainWithoutIt() throws Exception {
        // With retries turned off, the 416 answer from /whole is still followed by a request
        // without the range, recorded as -53 and then an empty range field.
        retryAllowed = false;
        DownloadTask task = run(new HostCache(base + "/whole"), true, 0, 20000);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(file, got);
        String[] report = task.getReportString().split(";");
        assertTrue(report[1].contains(",-53,"));
        assertTrue(report[2].contains(",0-20000,,0,0,0,"));
    }

    @Test
    public void cdnModeDownloadsFromScheduledAddresses() throws Exception {
        // NetUtil is initialised first, since the expected cache description includes
        // NetUtil.networkId. The service handle maps only the closed URL to this server's /f and
        // returns null for any other domain.
        NetUtil.init(RuntimeEnvironment.getApplication());
        DownloaderHub.getInstance().setServiceHandle(domain -> domain.equals(closed) ? Arrays.asList(base + "/f") : null);
        HostCache cache = new HostCache(closed);
        DownloadTask task = run(cache, false, 0, 20000);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(file, got);
        assertTrue(task.buildReport().startsWith("1,"));
        String host = base.substring(7);
        // The cache keeps the closed source address, followed by the server's host:port entries
        // listed under the current network id.
        assertEquals("0,0:4:" + closed + ";" + NetUtil.networkId + ",2:2:" + host + ",1:3:" + host + ";", cache.describe());
    }

    /**
     * Each call counts as one pass. It returns the first unfinished segment, or null once every
     * segment's start has reached its end.
     */
    public SegmentRange nextSegment(DownloadTask task) {
        passes++;
        for (SegmentRange segment : segments) {
            if (segment.start < segment.end) {
                return segment;
            }
        }
        return null;
    }

    public boolean isRetryAllowed() {
        return retryAllowed;
    }

    /**
     * Reports are accepted with code 0 and an empty message and go nowhere, so report strings are
     * checked from the task itself.
     */
    public SendResult send(DownloadTask task, Address route, String host, long lastModified, boolean chunked,
        String filePath, String responseHeaders, String requestHeaders, String userAgent) {
        return new SendResult(0, "");
    }

    /**
     * Copies count bytes to their file offset and advances the task's current segment. That
     * advance is what lets nextSegment see the segment as done.
     */
    public boolean onData(DownloadTask task, long offset, byte[] data, int count, boolean last) {
        System.arraycopy(data, 0, got, (int) offset, count);
        task.segment.start += count;
        return true;
    }

    public void releaseSegment(DownloadTask task) {
        released.release();
    }

    public void onComplete(DownloadTask task) {
        completes++;
        done.countDown();
    }
}

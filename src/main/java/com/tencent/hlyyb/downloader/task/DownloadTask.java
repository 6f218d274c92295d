/*
 * Downloads byte segments over HTTP in a retry loop that runs on the caller's thread through
 * run(). Each pass picks an address from the HostCache and asks the TaskCallback for the next
 * segment. It then opens a ConnectTask, logs an AttemptRecord in the TaskReport, lets the listener
 * accept the response through send, and finally attaches the connection. Result codes decide the
 * next pass's delay, whether the address is reselected, and when elapsed-time caps end the loop.
 * cancel() may come from another thread: it sets a volatile flag, cancels the active request and
 * wakes the retry wait. When the loop ends, run() marks the task finished and calls
 * listener.onComplete.
 */
package com.tencent.hlyyb.downloader.task;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.hlyyb.ServiceHandle;
import com.tencent.hlyyb.common.SendResult;
import com.tencent.hlyyb.common.net.CancelChecker;
import com.tencent.hlyyb.common.net.NetUtil;
import com.tencent.hlyyb.common.net.RetryPolicy;
import com.tencent.hlyyb.common.net.http.ConnectResult;
import com.tencent.hlyyb.common.net.http.ConnectTask;
import com.tencent.hlyyb.common.net.http.HttpRequest;
import com.tencent.hlyyb.common.net.http.Stoppable;
import com.tencent.hlyyb.downloader.core.host.Address;
import com.tencent.hlyyb.downloader.core.host.HostCache;
import com.tencent.hlyyb.downloader.core.host.HostType;
import com.tencent.hlyyb.downloader.core.stats.AttemptRecord;
import com.tencent.hlyyb.downloader.stats.TaskReport;
import com.tencent.hlyyb.downloader.manager.DownloaderHub;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public final class DownloadTask implements Stoppable, CancelChecker, Runnable {
    /**
     * Replaced on each pass by listener.nextSegment; writeData reads its start and end to clamp
     * counts, and it is public so callers can read it.
     */
    public SegmentRange segment;
    /**
     * Current target address; it is reselected through cdnConfig when resolveAddress is set, or
     * passed through resolveJump for domain and outer types.
     */
    public Address route;
    private HostCache cdnConfig;
    private HttpRequest activeRequest;
    private TaskCallback listener;
    /**
     * False enables the CDN resolve step at the top of each pass and the early stop when retries
     * are disabled.
     */
    private boolean directMode = true;
    private long timeoutMs = -1L;
    private Map headers = null;
    /**
     * Carries across passes: a 404 or -10 here makes the next selectAddress call force a refresh,
     * and buildReport embeds the value.
     */
    private int lastResultCode = 0;
    private String lastResultMsg = "";
    /**
     * Volatile because cancel() writes it from another thread while run() polls it through
     * shouldStop.
     */
    private volatile boolean cancelled = false;
    /**
     * Set only after the run loop has exited.
     */
    private boolean finished = false;
    /**
     * Running sum of the clamped counts handed to listener.onData.
     */
    private long bytesWritten = 0L;
    private CancelChecker cancelChecker;
    /**
     * Monitor used only for the timed retry wait and the notifyAll in cancel().
     */
    private Object lock = new Object();
    /**
     * Refreshed in the finally block from each released connection, so it holds the IP of the most
     * recent attempt.
     */
    private String serverIp;
    /**
     * Collects one AttemptRecord per connect, numbered by attemptIndex, plus start and total
     * times.
     */
    private TaskReport report = new TaskReport();
    private boolean retryEnabled = true;

    public DownloadTask(HostCache cdnConfig, boolean directMode, long timeout, CancelChecker cancelChecker,
        TaskCallback listener, Map headers, boolean retry) {
        this.cdnConfig = cdnConfig;
        this.directMode = directMode;
        this.timeoutMs = timeout;
        // Copies the mode into the report so it is recorded with the attempts.
        this.report.directMode = this.directMode;
        this.cancelChecker = cancelChecker;
        this.listener = listener;
        this.headers = headers;
        this.retryEnabled = retry;
    }

    @Override
    public final boolean shouldStop() {
        if (this.cancelled) {
            return true;
        } else {
            // With no cancel checker the task counts as stopped, so the run loop does not start
            // without one.
            return this.cancelChecker != null ? this.cancelChecker.shouldStop() : true;
        }
    }

    @Override
    public final boolean writeData(byte[] data, int count, boolean last) {
        // Without a listener the bytes are dropped and true is returned.
        boolean success = true;
        if (this.listener != null) {
            // The incoming count is added to the segment start to get an absolute offset. Once
            // that offset reaches the segment end, the count is clamped to the segment length and
            // false is returned so the caller stops reading. For example, with a segment from 1000
            // to 1500 and count 600, the offset is 1600, the count becomes 500 and the result is
            // false.
            long received = this.segment.start + count;
            if (received >= this.segment.end) {
                count = (int)(this.segment.end - this.segment.start);
                success = false;
            }

            // Combined with AND, so either the clamp or the listener returning false stops further
            // reading.
            success &= this.listener.onData(this, this.segment.start, data, count, last);
            this.bytesWritten += count;
        }

        return success;
    }

    public final int getLastResultCode() {
        return this.lastResultCode;
    }

    public final String getLastResultMsg() {
        return this.lastResultMsg;
    }

    /**
     * The flag is set first so any later shouldStop check sees it even if cancelling the request
     * fails; every Throwable is swallowed so cancel never throws to its caller.
     */
    public final void cancel() {
        try {
            this.cancelled = true;
            if (this.activeRequest != null) {
                this.activeRequest.cancel();
            }

            synchronized (this.lock) {
                // Wakes run() if it is in the timed retry wait, so a cancel does not have to wait
                // out the delay.
                this.lock.notifyAll();
            }
        } catch (Throwable e) {
        }
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final String getReportId() {
        // Returns an empty string instead of failing when there is no report.
        return this.report != null ? this.report.getId() : "";
    }

    public final String getReportString() {
        return this.report != null ? this.report.toString() : "";
    }

    public final String buildReport() {
        // A 1 marks the non-direct (CDN) mode and a 0 the direct mode. The fixed run of commas
        // keeps the IP and the result code at set field positions. A null serverIp becomes the
        // text "null" here.
        return (!this.directMode ? 1 : 0) + ",,," + this.serverIp
            + ",,,,,,,,,,," + this.lastResultCode + ",,,;";
    }

    @Override
    public final void run() {
        // Wall-clock start for the report; the elapsed-realtime value below is monotonic and used
        // for attempt offsets.
        this.report.startTime = System.currentTimeMillis();
        long runStart = SystemClock.elapsedRealtime();
        // Zero means no failure window is open. A window starts at the next attempt and is reset
        // only after a successful send, so the 60, 20 and 10 second caps measure consecutive
        // failed passes.
        long failStartTime = 0L;
        // True makes the next pass choose a fresh address; false keeps the current route.
        boolean resolveAddress = true;
        // Set after result -59 and cleared when no network is present; when set, the current net
        // type is passed to segment.prepare instead of -1.
        boolean skipNetCheck = false;
        // Delay applied at the top of the next pass; 0 means go straight on.
        int retryDelayMs = 0;

        while (!shouldStop()) {
            try {
                // Fetch scheduled CDN addresses when the current network has none usable
                if (!this.directMode) {
                    NetUtil.refresh();
                    String netId = NetUtil.networkId;
                    if (this.cdnConfig.hasNoUsableIp(netId)) {
                        ServiceHandle serviceHandle = DownloaderHub.getInstance().getServiceHandle();
                        if (serviceHandle != null) {
                            CdnResolver resolver = new CdnResolver(this, serviceHandle,
                                this.cdnConfig.cdnEntry.address, this.timeoutMs);
                            resolver.resolve();
                            if (resolver.ipList != null && resolver.ipList.size() > 0) {
                                NetUtil.refresh();
                                String currentNetId = NetUtil.networkId;
                                // The IPs are stored only if the network id is unchanged since
                                // before the resolve, so addresses fetched on one network are not
                                // filed under another.
                                if (!TextUtils.isEmpty(currentNetId) && currentNetId.equals(netId)) {
                                    this.cdnConfig.markBypass(currentNetId);

                                    for (String ipUrl : resolver.ipList) {
                                        if (!TextUtils.isEmpty(ipUrl)) {
                                            HostType type = HostType.Type_CDN_Ip_Socket_Schedule;
                                            if (ipUrl.toLowerCase().startsWith("https://")) {
                                                type = HostType.Type_CDN_Ip_Socket_Schedule_Https;
                                            }

                                            this.cdnConfig.addIp(currentNetId, ipUrl, type);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Also reached on the first pass, after the CDN refresh, so IPs added above are kept
            // in cdnConfig even when the loop stops here.
            if (shouldStop() || !this.directMode && !this.retryEnabled) {
                break;
            }

            if (retryDelayMs > 0) {
                synchronized (this.lock) {
                    try {
                        // Waits on lock instead of sleeping so that cancel() can cut the delay
                        // short through notifyAll; a cancel that came before the lock was taken
                        // is seen here and skips the wait.
                        if (!this.cancelled) {
                            this.lock.wait(retryDelayMs);
                        }
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            if (shouldStop()) {
                break;
            }

            if (failStartTime == 0L) {
                failStartTime = SystemClock.elapsedRealtime();
            }

            boolean forceRefresh = false;
            if (resolveAddress) {
                // Only the previous pass's result matters: after a 404 or -10 the selection is
                // forced to refresh, otherwise the cached choice may be reused.
                if (this.lastResultCode != HttpURLConnection.HTTP_NOT_FOUND && this.lastResultCode != -10) {
                    forceRefresh = false;
                } else {
                    forceRefresh = true;
                }

                this.route = this.cdnConfig.selectAddress(NetUtil.networkId, this.route, this.directMode,
                    forceRefresh);
            } else if (this.route.type == HostType.Type_CDN_Domain
                || this.route.type == HostType.Type_Outer) {
                this.route = this.cdnConfig.resolveJump(NetUtil.networkId, this.route);
            }

            this.segment = this.listener.nextSegment(this);
            // This break is outside the try block, so the finally step that releases the segment
            // does not run for a null segment.
            if (this.segment == null) {
                break;
            }

            ConnectTask connectTask = null;
            boolean shouldRetry = false;
            retryDelayMs = 0;
            boolean refreshConnection = false;

            try {
                if (skipNetCheck && !NetUtil.hasNetwork()) {
                    skipNetCheck = false;
                }

                int netType = -1;
                if (skipNetCheck) {
                    netType = RetryPolicy.currentNetType();
                }

                // netType stays -1 unless skipNetCheck is still set after the network check above.
                ConnectResult result = this.segment.prepare(netType, this.listener.isRetryAllowed());
                ConnectTask task = new ConnectTask(this.route.address, this.headers, result,
                    skipNetCheck, this);
                connectTask = task;
                // Stored so cancel() can abort a connect in progress; every break inside this try
                // still runs the finally block, which releases it.
                this.activeRequest = task;
                if (shouldStop()) {
                    break;
                }

                // Post-increment, so the first attempt gets index 0 and the -53 reconnect gets the
                // next index.
                AttemptRecord record = new AttemptRecord(this.report.attemptIndex++, this.route);
                record.connectStartMs = SystemClock.elapsedRealtime() - runStart;
                record.skipNetCheck = skipNetCheck;
                record.segment = this.segment.toString();
                record.request = result.toString();
                // Taken before the first connect, so connectElapsedMs also covers a -53 reconnect.
                long connectStart = SystemClock.elapsedRealtime();
                task.connect();
                if (shouldStop()) {
                    break;
                }

                this.lastResultCode = task.getResultCode();
                this.lastResultMsg = task.getResultMsg();
                record.resultCode = this.lastResultCode;
                record.connectDoneMs = SystemClock.elapsedRealtime() - runStart;
                record.connectDetail = task.getConnectDetail();
                record.requestDetail = task.getRequestDetail();
                record.responseDetail = task.getResponseDetail();
                record.lastModified = task.getLastModified();
                record.requestHeaders = task.getRequestHeaders();
                record.filePath = task.getFilePath();
                record.responseHeaders = task.getResponseHeaders();
                record.summary = task.getSummary(false);
                record.extraInfo = task.getExtraInfo();
                this.report.addAttempt(record);

                // On -53, connect once more without the prepared request parameters
                if (this.lastResultCode == -53 && !this.listener.isRetryAllowed()) {
                    // The first connection is released here; finally releases the second.
                    task.release();
                    task = new ConnectTask(this.route.address, this.headers, null, skipNetCheck, this);
                    connectTask = task;
                    this.activeRequest = task;
                    if (shouldStop()) {
                        break;
                    }

                    record = new AttemptRecord(this.report.attemptIndex++, this.route);
                    record.connectStartMs = SystemClock.elapsedRealtime() - runStart;
                    record.skipNetCheck = skipNetCheck;
                    record.segment = this.segment.toString();
                    record.request = "";
                    task.connect();
                    if (shouldStop()) {
                        break;
                    }

                    this.lastResultCode = task.getResultCode();
                    this.lastResultMsg = task.getResultMsg();
                    record.resultCode = this.lastResultCode;
                    record.connectDoneMs = SystemClock.elapsedRealtime() - runStart;
                    record.connectDetail = task.getConnectDetail();
                    record.requestDetail = task.getRequestDetail();
                    record.responseDetail = task.getResponseDetail();
                    record.lastModified = task.getLastModified();
                    record.requestHeaders = task.getRequestHeaders();
                    record.filePath = task.getFilePath();
                    record.responseHeaders = task.getResponseHeaders();
                    record.summary = task.getSummary(false);
                    record.extraInfo = task.getExtraInfo();
                    this.report.addAttempt(record);
                }

                long connectElapsedMs = SystemClock.elapsedRealtime() - connectStart;
                // Code 0 means the connection succeeded; IPs the response supplied are cached for
                // this network as header-sourced CDN addresses.
                if (this.lastResultCode == 0) {
                    if (task != null) {
                        List<String> ipList = task.getIpList();
                        if (ipList != null && ipList.size() > 0) {
                            for (String ip : ipList) {
                                this.cdnConfig.addIp(NetUtil.networkId, ip,
                                    HostType.Type_CDN_Ip_Http_Header);
                            }
                        }
                    }

                    if (shouldStop()) {
                        break;
                    }

                    // The listener decides whether to accept the response; a code of 0 means go
                    // ahead and attach.
                    SendResult sendResult = this.listener.send(this, this.route, task.getHost(),
                        task.getLastModified(), task.isChunked(), task.getFilePath(),
                        task.getResponseHeaders(), task.getRequestHeaders(), task.getUserAgent());
                    if (shouldStop()) {
                        break;
                    }

                    record.sendCode = sendResult.code;
                    if (sendResult.code == 0) {
                        if (shouldStop()) {
                            break;
                        }

                        task.attach(this);
                        this.lastResultCode = task.getResultCode();
                        this.lastResultMsg = task.getResultMsg();
                        record.attachResultCode = this.lastResultCode;
                        record.attachSegment = this.segment.toString();
                        record.attachDoneMs = SystemClock.elapsedRealtime() - runStart;

                        // A failed attach makes the next pass pick a new address; a clean one
                        // keeps the route for the next segment.
                        if (this.lastResultCode != 0) {
                            resolveAddress = true;
                        } else {
                            resolveAddress = false;
                        }

                        // Closes the failure window, because this pass got as far as send.
                        failStartTime = 0L;
                    } else if (sendResult.code < 0) {
                        resolveAddress = true;
                        this.lastResultCode = sendResult.code;
                        this.lastResultMsg = sendResult.message;
                        retryDelayMs = 1000;
                        refreshConnection = true;
                    } else {
                        refreshConnection = true;
                        retryDelayMs = 1000;
                        resolveAddress = false;
                    }
                } else {
                    // -11 ends the loop at once, skipping delay and cap logic.
                    if (this.lastResultCode == -11) {
                        break;
                    }

                    if (this.lastResultCode == -59) {
                        skipNetCheck = true;
                        resolveAddress = false;
                    } else {
                        resolveAddress = true;
                    }

                    refreshConnection = true;
                    shouldRetry = false;
                    // A connect that already took over 10 seconds retries with no delay. Otherwise
                    // -16, -15 and -52 wait 3000 ms and other codes wait 1000 ms; for example, -15
                    // after 4 seconds of connecting waits 3 seconds.
                    if (connectElapsedMs > 10000L) {
                        retryDelayMs = 0;
                    } else {
                        if (this.lastResultCode != -16 && this.lastResultCode != -15
                            && this.lastResultCode != -52) {
                            shouldRetry = false;
                        } else {
                            shouldRetry = true;
                        }

                        if (shouldRetry) {
                            retryDelayMs = 3000;
                        } else {
                            retryDelayMs = 1000;
                        }
                    }
                }

                // Caps the failure window. The loop ends after 60 seconds in any case, after 20
                // seconds for -16, -15 or -52, and after 10 seconds for any code outside 200 to
                // 300. For example, a positive send code leaves lastResultCode at 0, so a window
                // of 12000 ms breaks at the 10 second check.
                if (refreshConnection) {
                    long failElapsed = SystemClock.elapsedRealtime() - failStartTime;
                    RetryPolicy.onAttempt();
                    if (failElapsed > 60000L) {
                        break;
                    }

                    if (this.lastResultCode != -16 && this.lastResultCode != -15
                        && this.lastResultCode != -52) {
                        shouldRetry = false;
                    } else {
                        shouldRetry = true;
                    }

                    if (shouldRetry) {
                        RetryPolicy.onFailure();
                        if (failElapsed > 20000L) {
                            break;
                        }
                    }

                    // The listed negative codes are already outside 200 to 300, so this amounts to
                    // a range check on lastResultCode.
                    if (this.lastResultCode != -56 && this.lastResultCode != -55
                        && this.lastResultCode != -54 && this.lastResultCode != -44
                        && this.lastResultCode != -43 && this.lastResultCode != -10
                        && this.lastResultCode != -68 && this.lastResultCode >= 200
                        && this.lastResultCode <= 300) {
                        shouldRetry = false;
                    } else {
                        shouldRetry = true;
                    }

                    if (shouldRetry) {
                        RetryPolicy.onTimeout();
                        if (failElapsed > 10000L) {
                            break;
                        }
                    }

                    // -15 also ends the loop once the window passes the limit that RetryPolicy
                    // reports.
                    if (this.lastResultCode == -15 && failElapsed > RetryPolicy.maxFailDurationMs()) {
                        break;
                    }
                }
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                this.lastResultCode = -61;
                this.lastResultMsg = "" + e;
                break;
            } finally {
                // Runs on every exit from the try block, including its breaks: it frees the
                // segment, clears the request cancel() would reach, and saves the server IP before
                // the connection is released.
                this.listener.releaseSegment(this);
                this.activeRequest = null;
                if (connectTask != null) {
                    this.serverIp = connectTask.getCurrentIp();
                    connectTask.release();
                }
            }
        }

        // Reached after any break or cancel, so onComplete is called on every path once the loop
        // exits; an exception from it is logged and not rethrown.
        this.finished = true;
        this.report.totalTimeMs = System.currentTimeMillis() - this.report.startTime;

        try {
            this.listener.onComplete(this);
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}

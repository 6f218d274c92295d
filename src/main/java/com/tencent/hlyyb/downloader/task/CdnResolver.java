package com.tencent.hlyyb.downloader.task;

import com.tencent.hlyyb.ServiceHandle;
import com.tencent.hlyyb.common.net.CancelChecker;

import java.util.List;

/** Asks the app's ServiceHandle for a CDN domain's IP URLs, waiting no longer than the timeout. */
final class CdnResolver implements Runnable {
    /** The answer, or null if none came in time. */
    List<String> ipList;
    private List<String> answer;
    private boolean done;
    private final CancelChecker checker;
    private final ServiceHandle handle;
    private final String domain;
    private final long timeoutMs;

    /** A timeout of 0 or less waits until the answer or the checker stops it. */
    CdnResolver(CancelChecker checker, ServiceHandle handle, String domain, long timeoutMs) {
        this.checker = checker;
        this.handle = handle;
        this.domain = domain;
        this.timeoutMs = timeoutMs;
    }

    public void run() {
        List<String> list = this.handle.getIpUrls(this.domain);
        // answer and done are set together under the lock that resolve waits on, and then resolve
        // is woken.
        synchronized (this) {
            this.answer = list;
            this.done = true;
            notifyAll();
        }
    }

    /**
     * The lock is held while the thread starts; wait releases it, so run can still deliver.
     */
    synchronized void resolve() throws InterruptedException {
        Thread thread = new Thread(this, "CdnResolver");
        // Daemon, so a getIpUrls that never returns does not keep the process alive after resolve
        // gives up.
        thread.setDaemon(true);
        thread.start();
        long end = System.currentTimeMillis() + this.timeoutMs;
        while (!this.done && !this.checker.shouldStop()) {
            // Without a timeout it waits in 100 ms steps to poll the checker; e.g. a 250 ms
            // timeout waits 100, 100, 50.
            long left = this.timeoutMs > 0 ? end - System.currentTimeMillis() : 100;
            if (left <= 0) {
                break;
            }
            wait(Math.min(left, 100));
        }
        // Null when no answer came in time, when the checker stopped the wait, or when getIpUrls
        // returned null.
        this.ipList = this.answer;
    }
}

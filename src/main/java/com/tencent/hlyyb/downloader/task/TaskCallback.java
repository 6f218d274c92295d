package com.tencent.hlyyb.downloader.task;

import com.tencent.hlyyb.common.SendResult;
import com.tencent.hlyyb.downloader.core.host.Address;

/** The caller's side of a DownloadTask: it hands out the segments and takes the bytes. */
public interface TaskCallback {
    /** The next segment to fetch (kept in task.segment), or null when none is left. */
    SegmentRange nextSegment(DownloadTask task);

    /**
     * True: segments are asked for with an open range (reading stops at their end) and a refused
     * range fails the pass; false: exactly the segment is asked for, and a refused range (-53) is
     * asked again at once without one.
     */
    boolean isRetryAllowed();

    /**
     * The answer has come: code 0 reads the body, a code below 0 fails the pass with its message,
     * one above 0 tries the same address again after 1 s.
     */
    SendResult send(DownloadTask task, Address route, String host, long lastModified, boolean chunked,
        String filePath, String responseHeaders, String requestHeaders, String userAgent);

    /**
     * count bytes of data belong at offset; the callback moves task.segment.start on by what it
     * keeps. last: the body has ended. False stops the reading.
     */
    boolean onData(DownloadTask task, long offset, byte[] data, int count, boolean last);

    /** The pass with task.segment is over. */
    void releaseSegment(DownloadTask task);

    /** Called once when the task ends. */
    void onComplete(DownloadTask task);
}

package com.tencent.hlyyb.downloader.task;

import com.tencent.hlyyb.common.net.http.ConnectResult;

/** Bytes start (inclusive) to end (exclusive) of the file; the callback moves start on. */
public final class SegmentRange {
    public long start;
    public long end;

    public SegmentRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /** The request for what is left; openEnd asks from start to the end of the file. */
    public ConnectResult prepare(int netType, boolean openEnd) {
        // HTTP range ends are inclusive: start 100, end 200 gives "bytes=100-199", or "bytes=100-"
        // when openEnd.
        return new ConnectResult("bytes=" + this.start + "-" + (openEnd ? "" : String.valueOf(this.end - 1)), netType);
    }

    public String toString() {
        return this.start + "-" + this.end;
    }
}

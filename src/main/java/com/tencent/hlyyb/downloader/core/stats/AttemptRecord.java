/*
 * Collects what happened in one connect attempt as public fields that the download code fills in
 * as the attempt goes on, and writes them as one comma-separated report entry. Free-text fields go
 * through StringUtils.escape, so their commas and semicolons cannot break the report's ',' and ';'
 * separators, while numbers are written as they are.
 */
package com.tencent.hlyyb.downloader.core.stats;

import com.tencent.hlyyb.common.StringUtils;
import com.tencent.hlyyb.downloader.core.host.Address;

/** One connect attempt of a DownloadTask; times are ms from the start of its run. Codes not reached stay -1. */
public final class AttemptRecord {
    private final int index;
    /**
     * Written through its own toString, without escaping.
     */
    private final Address route;
    public long connectStartMs;
    public long connectDoneMs;
    public long attachDoneMs;
    /**
     * Written as 1 or 0.
     */
    public boolean skipNetCheck;
    public String segment;
    public String request;
    public int resultCode = -1;
    public int sendCode = -1;
    public int attachResultCode = -1;
    public String attachSegment;
    public String connectDetail;
    public String requestDetail;
    public String responseDetail;
    public long lastModified;
    public String requestHeaders;
    public String filePath;
    public String responseHeaders;
    public String summary;
    public String extraInfo;

    public AttemptRecord(int index, Address route) {
        this.index = index;
        this.route = route;
    }

    /** Comma-separated, in the order of the fields above after index and route. */
    public String toString() {
        StringBuilder builder = new StringBuilder().append(this.index).append(',').append(this.route);
        // Escape writes a null text field as an empty string, so every entry has 19 values after
        // index and route, even when the attempt ended early.
        for (Object value : new Object[]{this.connectStartMs, this.connectDoneMs, this.attachDoneMs, this.skipNetCheck ? 1 : 0,
            StringUtils.escape(this.segment), StringUtils.escape(this.request), this.resultCode, this.sendCode, this.attachResultCode,
            StringUtils.escape(this.attachSegment), StringUtils.escape(this.connectDetail), StringUtils.escape(this.requestDetail),
            StringUtils.escape(this.responseDetail), this.lastModified, StringUtils.escape(this.requestHeaders),
            StringUtils.escape(this.filePath), StringUtils.escape(this.responseHeaders), StringUtils.escape(this.summary),
            StringUtils.escape(this.extraInfo)}) {
            builder.append(',').append(value);
        }
        return builder.toString();
    }
}

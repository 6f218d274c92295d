/*
 * Collects the outcome of one download attempt and renders it as a single comma-separated report
 * line. The constructor copies the attempt's Address sequence and type ordinal, matching the
 * prefix of Address.toString. The remaining public fields are left to be set before toString is
 * called.
 */
package com.tencent.hlyyb.downloader.stats;

import com.tencent.hlyyb.common.StringUtils;
import com.tencent.hlyyb.downloader.core.host.Address;

public final class DownloadStats {
    private int taskType;
    private int sequence;
    private int hostType;
    public boolean ok;
    public String url;
    public String referer = "";
    public long startTime;
    public long endTime;
    public int errorCode;
    public String clientIp = "";
    public long lastModified;
    public String serverIp;
    public String cdnDomain;
    public String requestHeaders;
    public String filePath;
    public String responseHeaders;
    public int statusCode;
    public int retCode;
    public String message;
    public long fileSize;
    public String extra = "";
    public String remark = "";

    public DownloadStats(int taskType, Address address) {
        // -1 and empty strings mark fields not yet reported; address and its type must be
        // non-null.
        this.retCode = -1;
        this.lastModified = -1;
        this.message = "";
        this.filePath = "";
        this.statusCode = -1;
        this.serverIp = "";
        this.url = "";
        this.cdnDomain = "";
        this.requestHeaders = "";
        this.responseHeaders = "";
        this.taskType = taskType;
        this.sequence = address.sequence;
        this.hostType = address.type.ordinal();
    }

    // Comma-separated report line.
    public final String toString() {
        // Twenty-two fields in fixed order, with ok written as 1 or 0; text fields pass through
        // StringUtils.escape except clientIp, cdnDomain, extra and remark.
        StringBuilder sb = new StringBuilder();
        sb.append(this.taskType).append(',').append(this.sequence).append(',').append(this.hostType);
        sb.append(',').append(this.ok ? 1 : 0).append(',').append(StringUtils.escape(this.url)).append(',').append(this.startTime).append(',').append(this.endTime);
        sb.append(',').append(this.errorCode).append(',').append(StringUtils.escape(this.referer)).append(',').append(this.clientIp).append(',').append(this.lastModified).append(',').append(StringUtils.escape(this.serverIp)).append(',').append(this.cdnDomain);
        // Headers are wrapped in brackets before escaping, so the text handed to escape is never
        // empty.
        sb.append(',').append(StringUtils.escape("[" + this.requestHeaders + "]")).append(',').append(StringUtils.escape(this.filePath));
        sb.append(',').append(StringUtils.escape("[" + this.responseHeaders + "]")).append(',').append(this.statusCode).append(',').append(this.retCode).append(',').append(StringUtils.escape(this.message));
        sb.append(',').append(this.fileSize).append(',').append(this.extra).append(',').append(this.remark);
        return sb.toString();
    }
}

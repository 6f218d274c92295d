package com.tencent.hlyyb.common.net.http;

/** What a request asks for: its Range header and the network type it is made on (-1 unset). */
public final class ConnectResult {
    public final String range;
    public final int netType;

    public ConnectResult(String range, int netType) {
        this.range = range;
        this.netType = netType;
    }

    /**
     * e.g. "bytes=0-99,1"; a null range prints as "null".
     */
    public String toString() {
        return this.range + "," + this.netType;
    }
}

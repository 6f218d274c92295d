package com.tencent.hlyyb.common.net.http;

/**
 * Only cancel is shared; ConnectTask adds connect and attach.
 */
public interface HttpRequest {
    /** Aborts the request from any thread. */
    void cancel();
}

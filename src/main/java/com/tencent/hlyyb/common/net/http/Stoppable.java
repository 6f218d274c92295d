package com.tencent.hlyyb.common.net.http;

import com.tencent.hlyyb.common.net.CancelChecker;

/** Takes a response body as it is read. */
public interface Stoppable extends CancelChecker {
    /** count bytes of data were read; last: the body has ended. False stops the reading. */
    boolean writeData(byte[] data, int count, boolean last);
}

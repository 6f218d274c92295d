package com.tencent.hlyyb.common.net;

/**
 * Polled rather than notified, so a stop is seen only at the caller's next check.
 */
public interface CancelChecker {
    /** True once the work should end. */
    boolean shouldStop();
}

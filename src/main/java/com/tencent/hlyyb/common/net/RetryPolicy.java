package com.tencent.hlyyb.common.net;

/** Process-wide counts of failed download passes, and the limits taken from them. */
public final class RetryPolicy {
    /** Failed passes; those that failed to reach the server (-16, -15, -52); those counted as timeouts. */
    static int attempts, failures, timeouts;

    public static synchronized void onAttempt() {
        attempts++;
    }

    public static synchronized void onFailure() {
        failures++;
    }

    public static synchronized void onTimeout() {
        timeouts++;
    }

    /** How long -15 (no network) may go on: 10 s, or 5 s while most failed passes found no server. */
    public static synchronized long maxFailDurationMs() {
        // e.g. 3 failures in 5 attempts: 6 > 5, so 5 s; 2 in 5 gives 10 s.
        return failures * 2 > attempts ? 5000L : 10000L;
    }

    public static int currentNetType() {
        // Refreshed on every call, so the type is that of the network now, not of the last
        // refresh.
        NetUtil.refresh();
        return NetUtil.netType;
    }
}

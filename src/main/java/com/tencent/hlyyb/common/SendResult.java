package com.tencent.hlyyb.common;

/** A caller's answer to a response: code 0 goes on, other codes fail the pass with message. */
public final class SendResult {
    /**
     * Only 0 lets the pass go on; message explains any other code.
     */
    public int code;
    public String message;

    public SendResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

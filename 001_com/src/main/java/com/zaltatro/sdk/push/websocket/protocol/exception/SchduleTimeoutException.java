package com.zaltatro.sdk.push.websocket.protocol.exception;

/**
 * Close cause for a scheduled check that timed out; type 0 is the ping timeout.
 */
public class SchduleTimeoutException extends Exception {

    private final long type;

    public SchduleTimeoutException(long type, String message) {
        super(message);
        this.type = type;
    }

    public long getType() {
        return type;
    }
}

/*
 * Checked exception with optional message; onPerClose below skips the ping-policy timeout for it.
 */
package com.zaltatro.sdk.push.websocket.protocol.exception;

public class HeartbeatNoResponseException extends Exception {
    public HeartbeatNoResponseException() {
    }

    public HeartbeatNoResponseException(String message) {
        super(message);
    }
}

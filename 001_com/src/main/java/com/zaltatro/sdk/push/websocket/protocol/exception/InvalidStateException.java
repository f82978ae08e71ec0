/*
 * Checked exception with optional message; QuicklyRetryMode's onPerClose skips the ping-policy
 * timeout for it.
 */
package com.zaltatro.sdk.push.websocket.protocol.exception;

public class InvalidStateException extends Exception {
    public InvalidStateException() {
    }

    public InvalidStateException(String message) {
        super(message);
    }
}

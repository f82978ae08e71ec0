/*
 * Checked exception with optional message; onPerClose below skips the ping-policy timeout for it.
 */
package com.zaltatro.sdk.push.websocket.protocol.exception;

public class ServerException extends Exception {
    public ServerException() {
    }

    public ServerException(String message) {
        super(message);
    }
}

/*
 * Checked exception with optional message; QuicklyRetryMode's onPerClose treats it as fatal and
 * stops retrying.
 */
package com.zaltatro.sdk.push.websocket.protocol.exception;

public class OfflineModeException extends Exception{

    public OfflineModeException() {
    }

    public OfflineModeException(String message) {
        super(message);
    }
}

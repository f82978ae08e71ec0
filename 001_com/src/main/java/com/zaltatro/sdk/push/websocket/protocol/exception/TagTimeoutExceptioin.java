/*
 * Checked exception, built with or without a message, adding no fields or behaviour.
 */
package com.zaltatro.sdk.push.websocket.protocol.exception;

public class TagTimeoutExceptioin extends Exception{
    public TagTimeoutExceptioin(String message) {
        super(message);
    }

    public TagTimeoutExceptioin() {
    }
}

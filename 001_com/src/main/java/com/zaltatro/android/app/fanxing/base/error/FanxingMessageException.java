/*
 * Checked exception carrying only a message text.
 */
package com.zaltatro.android.app.fanxing.base.error;

public class FanxingMessageException extends Exception {
    public FanxingMessageException(String message) {
        super(message);
    }
}

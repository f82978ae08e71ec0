/*
 * Checked exception with an empty message; it carries no other data.
 */
package com.zaltatro.android.app.fanxing.base.error;

public class FanxingEmptyException extends Exception {
    public FanxingEmptyException() {
        super("");
    }
}

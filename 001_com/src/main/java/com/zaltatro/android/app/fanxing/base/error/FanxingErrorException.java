/*
 * Checked exception that pairs a numeric error code with a message text.
 */
package com.zaltatro.android.app.fanxing.base.error;

public class FanxingErrorException extends Exception {
    /**
     * Set only by the constructor; getErrorCode returns it.
     */
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public FanxingErrorException(int errorCode, String info) {
        super(info);
        this.errorCode = errorCode;

    }
}

/*
 * Pairs an integer code with a password-dialog callback; only the code can be read back, through
 * getCode.
 */
package com.zaltatro.common.youngmode;

public class PendingAction {
    private YoungModePasswordDialog.YoungModeCallback callback;
    private int code;

    public PendingAction(int code, YoungModePasswordDialog.YoungModeCallback callback) {
        this.code = code;
        this.callback = callback;
    }

    public int getCode() {
        return this.code;
    }
}

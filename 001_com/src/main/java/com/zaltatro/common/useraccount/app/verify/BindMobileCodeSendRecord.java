package com.zaltatro.common.useraccount.app.verify;

/**
 * The bind-mobile change code send (BindMobileChangeFragment): the tap on "send" with a valid
 * number, then the start of the send on the work looper.
 */
public class BindMobileCodeSendRecord {

    private static volatile BindMobileCodeSendRecord instance;

    private long clickTime;
    private long startTime;

    public static BindMobileCodeSendRecord getInstance() {
        if (instance == null) {
            synchronized (BindMobileCodeSendRecord.class) {
                if (instance == null) {
                    instance = new BindMobileCodeSendRecord();
                }
            }
        }
        return instance;
    }

    /** "Send" tapped with an 11-digit number. */
    public synchronized void onSendCodeClicked() {
        clickTime = System.currentTimeMillis();
    }

    /** The code request starts. */
    public synchronized void onSendCodeStart() {
        startTime = System.currentTimeMillis();
    }
}

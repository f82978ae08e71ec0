package com.zaltatro.common.useraccount.app.helper;

/**
 * The register-by-mobile code send (PhoneRegCodeFragment): its resend button resets the send
 * state before the countdown starts again.
 */
public class RegCodeSendRecord {

    private static volatile RegCodeSendRecord instance;

    /** Time of the latest reset, in ms; 0 before any. */
    private long resetTime;

    public static RegCodeSendRecord getInstance() {
        if (instance == null) {
            synchronized (RegCodeSendRecord.class) {
                if (instance == null) {
                    instance = new RegCodeSendRecord();
                }
            }
        }
        return instance;
    }

    /** A new code send begins: the earlier one is over. */
    public synchronized void reset() {
        resetTime = System.currentTimeMillis();
    }
}

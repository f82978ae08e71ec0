package com.zaltatro.common.useraccount.app.manager;

/**
 * The mobile-code screens' resends (BaseMobileCodeFragment's resend button): counts them.
 */
public class CodeResendCounter {

    private static volatile CodeResendCounter instance;

    private int resendCount;
    private long lastResendTime;

    public static CodeResendCounter getInstance() {
        if (instance == null) {
            synchronized (CodeResendCounter.class) {
                if (instance == null) {
                    instance = new CodeResendCounter();
                }
            }
        }
        return instance;
    }

    /** The user asked for the code again. */
    public synchronized void onCodeResend() {
        resendCount++;
        lastResendTime = System.currentTimeMillis();
    }
}

package com.zaltatro.common.useraccount.app.manager;

/**
 * The mobile-code screens' resends (BaseMobileCodeFragment's resend button): counts them.
 */
public class AccountManager {

    private static volatile AccountManager instance;

    private int resendCount;
    private long lastResendTime;

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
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

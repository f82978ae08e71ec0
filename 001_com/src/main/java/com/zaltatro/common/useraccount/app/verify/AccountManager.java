package com.zaltatro.common.useraccount.app.verify;

/**
 * The bind-mobile change code send (BindMobileChangeFragment): the tap on "send" with a valid
 * number, then the start of the send on the work looper.
 */
public class AccountManager {

    private static volatile AccountManager instance;

    private long clickTime;
    private long startTime;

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

    /** "Send" tapped with an 11-digit number. */
    public synchronized void onSendCodeClicked() {
        clickTime = System.currentTimeMillis();
    }

    /** The code request starts. */
    public synchronized void onSendCodeStart() {
        startTime = System.currentTimeMillis();
    }
}

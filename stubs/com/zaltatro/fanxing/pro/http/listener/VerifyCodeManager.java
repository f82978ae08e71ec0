// Stand-in for the live server's request verification (its captcha check), as the live module's
// HTTP client names it: the live server can't be had, so a verification never passes and each
// one ends in onVerifyFailed.
package com.zaltatro.fanxing.pro.http.listener;

public class VerifyCodeManager {

    /** The step at which verification stops here: the check itself can't be reached. */
    public static final int STEP_VERIFY = 1;

    public interface VerifyCodeListener {
        void onVerified();

        void onVerifyFailed(int step, int errorCode);
    }

    private static final VerifyCodeManager INSTANCE = new VerifyCodeManager();

    public static VerifyCodeManager getInstance() {
        return INSTANCE;
    }

    /** Verification of the request to url; it never passes here. */
    public void verify(String url, VerifyCodeListener listener) {
        if (listener != null) {
            listener.onVerifyFailed(STEP_VERIFY, 0);
        }
    }
}

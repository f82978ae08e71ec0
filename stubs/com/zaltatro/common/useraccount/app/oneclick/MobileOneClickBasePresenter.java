// Stand-in for the carrier one-key login (the carriers' sign-in SDKs, which no registry serves): no number is offered, a tap falls back to the SMS code login.
package com.zaltatro.common.useraccount.app.oneclick;

import com.zaltatro.common.useraccount.entity.CarrierInfo;
import com.zaltatro.common.useraccount.entity.LoginExtraEntity;
import com.zaltatro.common.useraccount.login.LoginManager;

/**
 * Drives a carrier's one-key login for a login page: it asks the carrier for the SIM's number,
 * shows it through the callback, and on the user's tap asks the carrier to authorize the login.
 * The page hears the outcome through MobileOneClickCallback and the login through its
 * LoginListener.
 */
public abstract class MobileOneClickBasePresenter {

    public interface MobileOneClickCallback {
        /** The carrier offers this number for one-key login. */
        void onPhoneReady(CarrierInfo carrierInfo);

        /** The carrier authorized the login (eventCode 0) or refused it with errMessage. */
        void onAuthorized(String token, LoginExtraEntity.TeleSecurityParam param, String clientInfo, int eventCode, String errMessage);

        /** The carrier did not answer in time. */
        void onTimeout();

        /** One-key login can't be used; the page keeps its other login method. */
        void onFallback(int method);
    }

    /** onFallback's method: log in with a code sent by SMS. */
    public static final int FALLBACK_SMS = 0;

    protected MobileOneClickCallback callback;
    protected LoginManager.LoginListener loginListener;

    public void setCallback(MobileOneClickCallback callback) {
        this.callback = callback;
    }

    public void setLoginCallback(LoginManager.LoginListener listener) {
        this.loginListener = listener;
    }

    /** The user tapped one-key login. */
    public abstract void startQuickLogin();

    /** The page went away: no callback is made after this. */
    public void release() {
        callback = null;
        loginListener = null;
    }
}

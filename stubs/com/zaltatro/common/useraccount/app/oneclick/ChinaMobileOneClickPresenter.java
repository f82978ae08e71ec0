// Stand-in for the carrier one-key login (the carriers' sign-in SDKs, which no registry serves): no number is offered, a tap falls back to the SMS code login.
package com.zaltatro.common.useraccount.app.oneclick;

/**
 * The one-key login state shared by the pages: the carrier that offered the last number (1 China
 * Mobile, 2 China Unicom, 3 China Telecom, 0 none). No carrier SDK is available here, so none ever
 * offers one and the carrier stays 0.
 */
public class ChinaMobileOneClickPresenter {
    private static final ChinaMobileOneClickPresenter INSTANCE = new ChinaMobileOneClickPresenter();

    public int operatorType;

    public static ChinaMobileOneClickPresenter getInstance() {
        return INSTANCE;
    }
}

// Stand-in for the carrier one-key login (the carriers' sign-in SDKs, which no registry serves): no number is offered, a tap falls back to the SMS code login.
package com.zaltatro.common.useraccount.app.oneclick;

import androidx.fragment.app.Fragment;

/**
 * The one-key login of the login page. The carriers' one-key login SDKs can't be had here, so no
 * number is ever offered and a tap falls back to the SMS code login.
 */
public class MobileOneClickPresenter extends MobileOneClickBasePresenter {

    public MobileOneClickPresenter(Fragment fragment) {
    }

    @Override
    public void startQuickLogin() {
        if (callback != null) {
            callback.onFallback(FALLBACK_SMS);
        }
    }
}

package com.zaltatro.common.useraccount;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.fanxing.base.FxVerifyPopupActivity;

/**
 * Opens the captcha page that the check-code service named for a login (VeridyCodeDelegate's
 * page address) in the captcha pop-up, as the login's check (FxVerifyPopupActivity.KUGOU_LOGIN_IN).
 * The pop-up runs the captcha SDK; without its service no check passes.
 */
public class VerifyPageLauncher {

    /**
     * @param url               the page address the service answered
     * @param fragmentClassName the login screen that asked (CloudLoginFragment.fragmentClassName)
     */
    public static void start(Activity activity, String url, String fragmentClassName) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, FxVerifyPopupActivity.class);
        intent.putExtra(FxVerifyPopupActivity.JSURL, url);
        intent.putExtra(FxVerifyPopupActivity.FROM, FxVerifyPopupActivity.KUGOU_LOGIN_IN);
        activity.startActivity(intent);
    }
}

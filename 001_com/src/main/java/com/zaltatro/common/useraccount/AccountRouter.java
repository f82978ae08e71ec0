package com.zaltatro.common.useraccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.common.useraccount.app.OldRetrieveByEmailActivity;

/**
 * Opens the account verification step after a verification mail was sent: the retrieve-by-email
 * page, where the mailed link or code is used.
 */
public class AccountRouter {

    /** extras: the caller's account data (mail, username, mobile, aeskey, hasSendEmail...). */
    public static void openVerify(Activity activity, Bundle extras) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, OldRetrieveByEmailActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}

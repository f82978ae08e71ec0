package com.zaltatro.common.useraccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.hw.app.usercenter.ViperUserInfoActivity;

/**
 * Opens the account center (ViperUserInfoActivity), the page of the logged-in user's own profile.
 */
public class AccountNavigator {

    /** extras may be null; the page then shows the profile it cached last. */
    public static void openAccountPage(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, ViperUserInfoActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}

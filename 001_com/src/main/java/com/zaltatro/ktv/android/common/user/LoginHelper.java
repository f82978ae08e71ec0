package com.zaltatro.ktv.android.common.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;

/**
 * Opens the app's login screen for the ktv pages, for example after the server reports that the
 * session has expired.
 */
public class LoginHelper {

    public static void launchLogin(Context context) {
        Intent intent = new Intent(context, KgUserLoginAndRegActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

package com.zaltatro.ktv.android.common.user;

import android.content.Context;

/**
 * Runs a ktv action that needs a signed-in user: at once when one is signed in, else the login
 * screen opens and the action does not run.
 */
public class UserCheckHelper {

    public static void checkAndRun(Context context, Runnable action) {
        if (KtvUserSession.isLoggedIn()) {
            action.run();
        } else {
            LoginHelper.launchLogin(context);
        }
    }
}

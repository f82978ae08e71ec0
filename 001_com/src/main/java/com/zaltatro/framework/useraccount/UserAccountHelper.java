package com.zaltatro.framework.useraccount;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.useraccount.query.AccountInfoLoader;

/** The logged-in user's account info, reloaded on request. */
public class UserAccountHelper {

    /**
     * Reloads the account info of the logged-in user on a background thread; AccountInfoLoader
     * hands the reply to LoginManager. Nothing happens without a user or a network.
     */
    public static void refresh() {
        final Context context = KGCommonApplication.getContext();
        final long userId = UserVipHelper.getLoginUserId();
        if (userId <= 0 || !DisplayUtils.isNetworkAvailable(context)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                new AccountInfoLoader(context, userId, DisplayUtils.getClientVersion(context)).requestAccountInfo();
            }
        }.start();
    }
}

/*
 * Checks network first, then login, before allowing an action.
 */
package com.zaltatro.hw.app.util;

import android.content.Context;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 检查网络与登录状态
 */
public class AccountGuard {


    /**
     * @return 网络可用且已登录时返回true，未登录时弹出登录提示
     */
    public static boolean isAccountReady(Context context){
        // With no network it returns false without prompting; the login dialog below is shown only
        // when online but logged out.
        if (!DisplayUtils.isNetworkAvailable(context)){
            return false;
        }
        if (LoginManager.isLoggedIn()){
            return true;
        }
        DisplayUtils.showLoginDialog(context);
        return false;
    }


    public static void reserveHook(Context context){
    }


}

package com.zaltatro.android.app.login;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

/**
 * Login and network state as the screens ask for it. The signed-in user is the one the account
 * store holds (UserVipHelper); with no stored user id nobody is signed in. Network use follows
 * the offline-mode setting that BackgroundServiceUtil reads.
 */
public class LoginManager {

    private LoginManager() {
    }

    public static boolean isLoggedIn() {
        return UserVipHelper.hasLoginUser();
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static boolean isLogined() {
        return isLoggedIn();
    }

    public static boolean isLoginValid() {
        return isLoggedIn();
    }

    public static boolean isLoginSuccessful() {
        return isLoggedIn();
    }

    public static boolean isLoggedOut() {
        return !isLoggedIn();
    }

    /** Reads the login state again from the account store. */
    public static boolean checkLoginState() {
        return isLoggedIn();
    }

    /** False in offline mode off Wi-Fi. */
    public static boolean isOnlineMode() {
        return BackgroundServiceUtil.isOnlineMode();
    }

    public static boolean isOnline() {
        return isOnlineMode();
    }

    public static boolean isNetworkAllowed() {
        return isOnlineMode();
    }

    public static boolean canUseNetwork() {
        return isOnlineMode();
    }

    public static boolean isOnlineAllowed() {
        return isOnlineMode();
    }

    public static boolean canAccessNetwork() {
        return isOnlineMode();
    }

    public static boolean isAvailable() {
        return isOnlineMode();
    }

    /** Whether files such as images may be fetched from the network. */
    public static boolean canDownload() {
        return isOnlineMode();
    }
}

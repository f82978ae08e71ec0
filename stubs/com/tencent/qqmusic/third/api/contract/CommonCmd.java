// Stand-in for the QQ Music open API SDK's commands (com.tencent.qqmusic.third.api.contract), which no registry serves: only what this app calls. QQ Music counts as not installed, so no command opens it and nothing signs in.
package com.tencent.qqmusic.third.api.contract;

import android.content.Context;

public class CommonCmd {

    /** Would pick the QQ Music edition ("phone", "car" or "tv") that the commands address; none is installed. */
    public static void init(String platformType) {
    }

    /** Would start QQ Music's process for the caller's package; QQ Music is not installed here. */
    public static boolean startQQMusicProcess(Context context, String callerPackageName) {
        return false;
    }

    /** Would open QQ Music's login page and come back through callbackUrl; nothing opens here. */
    public static boolean loginQQMusic(Context context, String callbackUrl) {
        return false;
    }

    /** Would ask QQ Music to verify the caller's OpenID app id; nothing opens here. */
    public static boolean verifyCallerIdentity(Context context, String appId, String packageName,
                                               String encryptString, String callbackUrl) {
        return false;
    }
}

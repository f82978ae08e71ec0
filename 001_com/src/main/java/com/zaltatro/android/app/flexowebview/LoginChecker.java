/*
 * Runs a callback once a user is logged in. If a login user already exists, the callback runs at
 * once; otherwise the login screen is opened and the callback waits for a local success broadcast.
 * checkLogin stores the callback in a field that the inner receiver reads, and each new
 * registration first drops the previous receiver.
 */
package com.zaltatro.android.app.flexowebview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;

public class LoginChecker {

    LoginCallback loginCallback;

    public interface LoginCallback {
        void onLoginSuccess();
    }

    LoginSuccessReceiver loginReceiver;

    /**
     * The earlier receiver is unregistered first, so repeated checkLogin calls leave only one
     * receiver from this object listening, and the callback does not fire twice.
     */
    private void registerLoginReceiver() {
        if (loginReceiver != null) {
            BroadcastUtils.unregisterReceiver(loginReceiver);
        }
        loginReceiver = new LoginSuccessReceiver();
        IntentFilter loginIntentFilter = new IntentFilter();
        loginIntentFilter.addAction("com.zaltatro.viper.user_login_success");
        BroadcastUtils.registerLocal(loginReceiver, loginIntentFilter);
    }


    public void checkLogin(Context context, LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        if (UserVipHelper.hasLoginUser()) {
            loginCallback.onLoginSuccess();
        } else {
            registerLoginReceiver();
            KGSystemUtil.startLoginFragment(context, false, false);
        }
    }

    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.zaltatro.viper.user_login_success".equals(action)){
                if(loginCallback != null){
                    loginCallback.onLoginSuccess();
                }
                BroadcastUtils.unregisterReceiver(this);
                // The field is cleared only if it still points at this receiver, so a newer
                // receiver registered in the meantime is not forgotten.
                if (loginReceiver == this) {
                    loginReceiver = null;
                }
            }
        }
    }
}

/*
 * Closes the flexo web activity as soon as a local broadcast reports that the user info was
 * changed successfully. The receiver is registered after the parent has set up its fragment, and
 * it filters on that single action.
 */
package com.zaltatro.android.app.flexowebview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zaltatro.common.broadcast.BroadcastUtils;

public class KGFlexoWebForAccountActivity extends KGFlexoWebActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //监听用户信息修改成功 -> 直接finish
        registerUserInfoReceiver();
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again inside onReceive, so only that exact action calls
            // finish.
            if ("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS".equals(intent.getAction())) {
                finish();
            }
        }
    };

    private void registerUserInfoReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS");
        BroadcastUtils.registerLocal(finishReceiver, intentFilter);
    }

}

/*
 * Keeps MessagePusher's user id current. After register, each of three local login/logout
 * broadcasts and each VariableStore change reads the logged-in user id and passes it to
 * MessagePusher.updateUserId. unregister removes nothing unless register has run.
 */
package com.zaltatro.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.utils.DebugLog;

/**
 * 信息推送管理器，接收登录/登出广播及环境变化回调，通知 MessagePusher 用户已变化
 */
public class MessagePushManager {
    private Context context;

    private UserStateReceiver userReceiver;

    public MessagePushManager(Context context) {
        this.context = context;
    }

    public void register() {
        userReceiver = new UserStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.android.auto_login_faild");
        filter.addAction("com.zaltatro.viper.user_login_success");
        BroadcastUtils.registerLocal(userReceiver, filter);

        VariableStore.getInstance().addListener(envListener);
    }

    public void unregister() {
        // The null check lets unregister be called before register, or twice.
        if (userReceiver != null) {
            BroadcastUtils.unregisterReceiver(userReceiver);
            userReceiver = null;
        }
    }

    static class UserStateReceiver extends BroadcastReceiver {

        /**
         * The action is only logged; all three actions lead to the same re-read of the login id.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugLog.isDebug) {
                DebugLog.debug("MessagePush", "receive broadcast: " + intent.getAction());
            }
            long userId = UserVipHelper.getLoginUserId();

            MessagePusher.getInstance().updateUserId(userId);
        }
    }

    private VariableStore.ChangeListener envListener = new VariableStore.ChangeListener() {

        @Override
        public void onChanged() {
            // Reads the id through getLoginInfo, while the broadcast path uses getLoginUserId.
            long userId = UserVipHelper.getLoginInfo().userId;
            MessagePusher.getInstance().updateUserId(userId);
        }
    };
}

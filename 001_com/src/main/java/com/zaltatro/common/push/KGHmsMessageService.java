/*
 * Receives callbacks from the HMS push service. New tokens go to HwPushManager to be saved and
 * reported; received messages are only logged after the base class handles them.
 */
package com.zaltatro.common.push;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtil2;

/**
 * 华为 HMS 推送消息服务
 */

public class KGHmsMessageService extends HmsMessageService {

    /**
     * 当获取到华为消息推送token时回调该方法
     * @param token 华为消息推送token
     */
    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);

        if (!TextUtils.isEmpty(token)) {
            DebugLog.debug("HWPushManager" , "KGHmsMessageService onNewToken:" + token);

            // onTokenReceived runs the register request synchronously, so it is moved onto a
            // ThreadUtil2 thread; empty tokens are dropped before this.
            ThreadUtil2.execute(new Runnable() {
                @Override
                public void run() {
                    HwPushManager.onTokenReceived(token);
                }
            });
        }
    }

    /**
     * 该方法用来接收消息内容
     * @param message 推送消息
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        DebugLog.debug("HWPushManager" ,"onMessageReceived is called");
    }
}

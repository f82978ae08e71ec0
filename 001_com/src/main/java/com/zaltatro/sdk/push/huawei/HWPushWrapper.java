package com.zaltatro.sdk.push.huawei;

import android.content.Context;

import com.zaltatro.common.push.HwPushManager;
import com.zaltatro.sdk.external.base.push.service.IFactoryPush;

/**
 * The Huawei push channel of the push agent: registering fetches the HMS token through
 * HwPushManager, which reports it; the user's binding rides on that report.
 */
public class HWPushWrapper implements IFactoryPush {

    /** Huawei push works only with its app id configured. */
    public static boolean isSupport() {
        return HwPushManager.isEnabled();
    }

    @Override
    public void register(Context context) {
        HwPushManager.init(context);
    }

    @Override
    public void login(Context context, long kugouId, String token) {
        // The token report carries the logged-in user, so a login fetches and reports it again.
        HwPushManager.fetchToken(context);
    }

    @Override
    public void logout(Context context) {
        HwPushManager.fetchToken(context);
    }

    @Override
    public void release(Context context) {
        HwPushManager.release();
    }

    @Override
    public void onReceiveToken(String token) {
        HwPushManager.onTokenReceived(token);
    }

    /** Huawei's notifications are the system's; the channel keeps none of its own to clear. */
    @Override
    public void clearAllNotifications(Context context) {
    }
}

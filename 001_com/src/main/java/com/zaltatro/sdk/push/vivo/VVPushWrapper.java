package com.zaltatro.sdk.push.vivo;

import android.content.Context;

import com.zaltatro.common.push.vivo.VivoPushManager;
import com.zaltatro.sdk.external.base.push.service.IFactoryPush;

/**
 * The Vivo push channel of the push agent, run by VivoPushManager.
 */
public class VVPushWrapper implements IFactoryPush {

    public static boolean isSupport() {
        return VivoPushManager.isSupported();
    }

    @Override
    public void register(Context context) {
        VivoPushManager.init(context);
    }

    /** The registration id is bound to the device, not to the user. */
    @Override
    public void login(Context context, long kugouId, String token) {
    }

    @Override
    public void logout(Context context) {
    }

    @Override
    public void release(Context context) {
        VivoPushManager.release();
    }

    /** VivoPushManager reads and reports the registration id itself. */
    @Override
    public void onReceiveToken(String token) {
    }

    @Override
    public void clearAllNotifications(Context context) {
    }
}

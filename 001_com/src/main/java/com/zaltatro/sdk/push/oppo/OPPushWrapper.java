package com.zaltatro.sdk.push.oppo;

import android.content.Context;

import com.zaltatro.sdk.external.base.push.service.IFactoryPush;

/**
 * The OPPO push channel of the push agent. The OPPO push SDK is not part of this app, so the
 * channel is never chosen and registers nothing.
 */
public class OPPushWrapper implements IFactoryPush {

    public static boolean isSupport() {
        return false;
    }

    @Override
    public void register(Context context) {
    }

    @Override
    public void login(Context context, long kugouId, String token) {
    }

    @Override
    public void logout(Context context) {
    }

    @Override
    public void release(Context context) {
    }

    @Override
    public void onReceiveToken(String token) {
    }

    @Override
    public void clearAllNotifications(Context context) {
    }
}

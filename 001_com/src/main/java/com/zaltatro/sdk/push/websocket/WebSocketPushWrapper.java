package com.zaltatro.sdk.push.websocket;

import android.content.Context;

import com.zaltatro.sdk.external.base.push.service.IFactoryPush;
import com.zaltatro.sdk.external.base.push.service.InternalLogUtil;

/**
 * The push agent's channel on the music service's own push socket. That service is not reachable
 * from this build, so the channel opens no socket and delivers no push; it only keeps whether it
 * is registered and who is logged in, for the log.
 */
public class WebSocketPushWrapper implements IFactoryPush {

    private static final String TAG = "WebSocketPushWrapper";
    private boolean registered;
    private long kugouId;

    @Override
    public void register(Context context) {
        registered = true;
        InternalLogUtil.i(TAG, "register: no push socket in this build");
    }

    @Override
    public void login(Context context, long kugouId, String token) {
        this.kugouId = kugouId;
        InternalLogUtil.d(TAG, "login " + kugouId + ", registered=" + registered);
    }

    @Override
    public void logout(Context context) {
        kugouId = 0;
        InternalLogUtil.d(TAG, "logout");
    }

    @Override
    public void release(Context context) {
        registered = false;
        InternalLogUtil.d(TAG, "release, user " + kugouId);
    }

    /** The socket has no device token. */
    @Override
    public void onReceiveToken(String token) {
    }

    @Override
    public void clearAllNotifications(Context context) {
    }
}

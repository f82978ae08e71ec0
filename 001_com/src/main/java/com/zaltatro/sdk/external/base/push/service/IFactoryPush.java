package com.zaltatro.sdk.external.base.push.service;

import android.content.Context;

/**
 * One push channel (a phone maker's push, or the app's own socket): registers the device, binds
 * it to the logged-in user and releases it.
 */
public interface IFactoryPush {

    void register(Context context);

    void login(Context context, long kugouId, String token);

    void logout(Context context);

    void release(Context context);

    /** The channel's device token arrived. */
    void onReceiveToken(String token);

    void clearAllNotifications(Context context);
}

package com.zaltatro.sdk.push.websocket;

import com.zaltatro.sdk.push.websocket.entity.PushMessage;

import java.util.List;

/**
 * Told of the push connection's state changes and of the messages it delivers; PushImpl calls it
 * on its executor.
 */
public interface IRealTimePushListener {

    void onPushMessage(List<PushMessage> messages, long uid, int fromType);

    void onConnecting();

    void onConnected();

    void onStoped(int code, String reason);

    void onFailed(int code, boolean enableRetry);

    void onQuicklyRetryFailed();

    void freshRealTimePushState(int state);
}

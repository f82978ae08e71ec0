package com.zaltatro.common.push;

import com.zaltatro.common.push.entity.PushMessage;

import java.util.List;

/**
 * Hears the realtime push channel: its connection state and the messages it delivers.
 */
public interface PushListener {

    void onConnecting();

    void onConnected();

    /** The channel stopped, with its close code and reason. */
    void onStopped(int code, String errMsg);

    /** The channel failed; enableRetry tells whether it will try again. */
    void onFailed(int code, boolean enableRetry);

    /** The quick retries after a failure all failed. */
    void onQuicklyRetryFailed();

    /** The channel's state changed on the given channel. */
    void onFreshState(int channelId);

    /** Messages arrived; serverTime is the server's clock, source the channel that brought them. */
    void onPush(List<PushMessage> messages, long serverTime, int source);
}

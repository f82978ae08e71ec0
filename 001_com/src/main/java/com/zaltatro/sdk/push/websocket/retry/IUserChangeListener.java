package com.zaltatro.sdk.push.websocket.retry;

import com.zaltatro.sdk.push.websocket.retry.event.UserState;

/**
 * Told the current user of the push connection, at once and on each change.
 */
public interface IUserChangeListener {

    void update(UserState userState);
}

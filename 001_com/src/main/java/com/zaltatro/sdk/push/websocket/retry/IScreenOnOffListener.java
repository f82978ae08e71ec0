package com.zaltatro.sdk.push.websocket.retry;

/**
 * Told whether the screen is on, at once and on each change.
 */
public interface IScreenOnOffListener {

    void onScreenOnOrOff(boolean screenOn);
}

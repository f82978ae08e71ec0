package com.zaltatro.sdk.push.websocket.protocol.exception;

import android.content.Context;

/**
 * The push connection's exception statistics: one per process, which PushImpl holds and hands out
 * through getExceptionStaticManager.
 */
public class ExceptionStatManager {
    private static volatile ExceptionStatManager instance;

    private ExceptionStatManager() {
    }

    public static ExceptionStatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ExceptionStatManager.class) {
                if (instance == null) {
                    instance = new ExceptionStatManager();
                }
            }
        }
        return instance;
    }
}

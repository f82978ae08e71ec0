package com.zaltatro.sdk.external.base.push.service;

import android.content.Context;

import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;

/**
 * Hands the push agent's calls to the two channels it picked: the phone maker's push and the app's
 * own socket push. A channel not set is skipped.
 */
public class PushProxy {

    /** Set by the push debug mode. */
    public static boolean DEBUG = false;

    private static IFactoryPush factoryPush;
    private static IFactoryPush webSocketPush;

    public static void setFactoryPush(IFactoryPush push) {
        factoryPush = push;
    }

    public static void setWebSocketPush(IFactoryPush push) {
        webSocketPush = push;
    }

    private static Context app() {
        return KGPushAgent.get().getApplication();
    }

    /** Registers both channels. */
    public static void start() {
        if (factoryPush != null) {
            factoryPush.register(app());
        }
        startKGWebSocket();
    }

    public static void startKGWebSocket() {
        if (webSocketPush != null) {
            webSocketPush.register(app());
        }
    }

    public static void release() {
        releaseExceptKGWebSocket();
        if (webSocketPush != null) {
            webSocketPush.release(app());
        }
    }

    public static void releaseExceptKGWebSocket() {
        if (factoryPush != null) {
            factoryPush.release(app());
        }
    }

    public static void login(Context context, long userId, String token) {
        if (factoryPush != null) {
            factoryPush.login(context, userId, token);
        }
        if (webSocketPush != null) {
            webSocketPush.login(context, userId, token);
        }
    }

    public static void logout(Context context) {
        if (factoryPush != null) {
            factoryPush.logout(context);
        }
        if (webSocketPush != null) {
            webSocketPush.logout(context);
        }
    }

    /** The phone maker's push gave its device token. */
    public static void onReceiveToken(String token) {
        if (factoryPush != null) {
            factoryPush.onReceiveToken(token);
        }
    }

    public static void clearAllNotifications(Context context) {
        if (factoryPush != null) {
            factoryPush.clearAllNotifications(context);
        }
    }
}

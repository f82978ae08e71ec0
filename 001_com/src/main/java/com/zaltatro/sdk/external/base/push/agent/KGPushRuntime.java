package com.zaltatro.sdk.external.base.push.agent;

import android.content.Context;

import com.zaltatro.sdk.external.base.push.service.KGPushMessage;

/**
 * What the push module needs from the app: who is logged in, the device's identifiers, a worker
 * thread, and where received and clicked messages go.
 */
public interface KGPushRuntime {

    long getKuGouId();

    String getKuGouToken();

    String getChannel();

    String getDeviceId();

    String getUUID();

    String getAndroidId();

    int getVersion();

    String getDfid();

    void postTaskToIOThread(Runnable runnable);

    /** A message arrived; foreground tells whether the app was in front. */
    void onReceiveMessage(Context context, KGPushMessage message, boolean foreground);

    void onNotificationMessageClicked(Context context, KGPushMessage message);

    /** The module's log lines, with their level. */
    void outPut(String text, int level);

    /** Milliseconds between socket pulls; 0 or less takes the module's default. */
    long getWebSocketInterval();

    /** The socket's system type parameter ("syt"). */
    String getWebSocketSyt();

    /**
     * A runtime that takes the module's own socket settings: the default pull interval and no
     * system type.
     */
    abstract class AbsDefaultRuntime implements KGPushRuntime {
        @Override
        public long getWebSocketInterval() {
            return 0;
        }

        @Override
        public String getWebSocketSyt() {
            return "";
        }
    }
}

// Stand-in for the realtime push connection: the push server cannot be reached here, so it never
// connects, delivers no message, and tag and alias requests report failure.
package com.zaltatro.common.push;

import android.content.Context;
import android.os.RemoteException;

import com.zaltatro.common.push.protocol.entity.RealtimeMessage;

public class RealtimeClient {

    /** Whether the realtime connection replaces the message service's own push; never here. */
    public static boolean enabled = false;

    /** Whether a realtime connection is up; never here. */
    public static boolean isRealtimeActive = false;

    private static RealtimeClient instance;

    private PushListener listener;

    private RealtimeClient() {
    }

    public static synchronized RealtimeClient getInstance(Context context) {
        if (instance == null) {
            instance = new RealtimeClient();
        }
        return instance;
    }

    public void register(PushListener listener) {
        this.listener = listener;
    }

    /** Tries to connect; with no push server the attempt fails at once, without a retry. */
    public void start(boolean longPoll) {
        connect(0, longPoll, 0);
    }

    public void startDelayed(long delay, boolean longPoll) {
        connect(0, longPoll, delay);
    }

    public void connect(int ver, boolean longPoll, long delay) {
        PushListener l = listener;
        if (l != null) {
            l.onFailed(-1, false);
        }
    }

    public void stop() {
    }

    public void stopDelayed(long delay) {
    }

    /** 0: not connected. */
    public int getState() {
        return 0;
    }

    /** 0: no realtime mode in use. */
    public int getMode() {
        return 0;
    }

    /** Nothing is sent. */
    public void send(RealtimeMessage message) {
    }

    public void addTag(String tag, ITagOperationCallBack2 callback) throws RemoteException {
        fail(callback);
    }

    public void removeTag(String tag, ITagOperationCallBack2 callback) throws RemoteException {
        fail(callback);
    }

    public void setAlias(String alias, ITagOperationCallBack2 callback) {
        try {
            fail(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unsetAlias(String alias, ITagOperationCallBack2 callback) {
        try {
            fail(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** No connection, so no client id. */
    public String getClientId() {
        return "";
    }

    private static void fail(ITagOperationCallBack2 callback) throws RemoteException {
        if (callback != null) {
            callback.onResult(false, "no push connection");
            callback.onComplete();
        }
    }
}

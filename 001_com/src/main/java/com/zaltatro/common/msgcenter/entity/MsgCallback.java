package com.zaltatro.common.msgcenter.entity;

import android.os.RemoteException;

/**
 * Hears the messages of a tag that the message manager handles: new ones, one sent (added or failed),
 * a page fetched, a reconnect done, the push connection's state. Every hook does nothing unless a
 * listener overrides it; the flags that onNewMsgs returns are gathered over the listeners (higher
 * priority first).
 */
public abstract class MsgCallback {

    /** Tells listeners apart when registering: the same listener is registered once a tag. */
    public int getCallbackId() throws RemoteException {
        return System.identityHashCode(this);
    }

    public int getPriority() throws RemoteException {
        return 0;
    }

    public int onNewMsgs(MsgEntity[] msgs, boolean isNoMore, int flags) throws RemoteException {
        return 0;
    }

    public int onMsgAdded(long msgId, MsgEntity entity, int flags) throws RemoteException {
        return 0;
    }

    public int onSendFail(long msgId, MsgEntity entity, boolean success, int errorFlag, String errorMsg, int flags)
            throws RemoteException {
        return 0;
    }

    public void onMsgListReceived(MsgListEntity msgEntityList) throws RemoteException {
    }

    public void onReconnectTagDone(MsgEntity[] msgs) throws RemoteException {
    }

    public void onReconnectAllDone(String[] tags) throws RemoteException {
    }

    public void onMultiFetch(MsgMultiListEntity result) throws RemoteException {
    }

    public void onRealTimeState(boolean isConnected, String newState) throws RemoteException {
    }

    public void onConnected() throws RemoteException {
    }
}

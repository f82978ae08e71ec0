package com.zaltatro.common.msgcenter;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;

/**
 * The app-wide listener of all new messages (the push notifications), which the message service
 * registry hands to the message manager.
 */
public interface MsgListener {
    void onNewMsgs(MsgEntity[] msgs, boolean isNoMore, int handleVal);

    void onMultiListMsgs(MsgMultiListEntity entityList);
}

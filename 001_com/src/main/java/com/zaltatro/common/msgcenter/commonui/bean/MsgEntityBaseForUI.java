/*
 * Adds display state to a chat message entity: whether a timestamp is shown above the bubble, and
 * a local id that defaults to -1. Copying an existing entity's fields, and sender and gap checks
 * between messages, support list rendering.
 */
package com.zaltatro.common.msgcenter.commonui.bean;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

public class MsgEntityBaseForUI extends MsgEntity {
    private boolean showTime = false;
    private long localId = -1;

    public MsgEntityBaseForUI() {
        super();
    }

    /**
     * Copies the message fields one by one, so a field not listed here keeps its default in the
     * copy.
     */
    public MsgEntityBaseForUI(MsgEntity msgEntity) {
        super();
        uid = msgEntity.uid;
        tag = msgEntity.tag;
        msgid = msgEntity.msgid;
        message = msgEntity.message;
        msgtype = msgEntity.msgtype;
        addtime = msgEntity.addtime;
        myuid = msgEntity.myuid;
        isLast = msgEntity.isLast;
        type = msgEntity.type;
        sendState = msgEntity.sendState;
        isDelete = msgEntity.isDelete;
        isMsgDone = msgEntity.isMsgDone;
        mark = msgEntity.mark;
        mode = msgEntity.mode;
        groupId = msgEntity.groupId;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    protected boolean isSelf() {
        // True when the sender uid equals the owner's myuid, so such a message is treated as the
        // user's own.
        return this.myuid == this.uid;
    }

    public boolean isOther() {
        return !isSelf();
    }

    /**
     * Sets and returns showTime. A null previous entity, as for the first message, always shows
     * the time.
     */
    public boolean updateShowTime(MsgEntityBaseForUI lastEntity) {
        if (lastEntity == null) {
            this.showTime = true;
        } else {
            // 时间间隔不小于4分钟时，在消息气泡之上显示时间
            long tc = Math.abs(this.addtime - lastEntity.addtime);
            // For example, addtime values 1000 and 1239 differ by 239, so the time is hidden,
            // while 1000 and 1240 differ by 240 and it is shown.
            if (tc < 4 * 60) {
                // 四分钟内发送的消息，中间不显示时间
                this.showTime = false;
            } else {
                this.showTime = true;
            }
        }
        return this.showTime;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

}

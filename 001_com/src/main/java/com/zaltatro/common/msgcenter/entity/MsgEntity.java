package com.zaltatro.common.msgcenter.entity;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class MsgEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean visitorMsg;
    private boolean typeYunyinKind;
    public String tag;
    public int msgid;
    public String message;
    public int msgtype;
    public int myuid;
    public int addtime;
    public int type;
    public int sendState;
    public long groupId;
    public int uid;
    public boolean isLast;
    public boolean isDelete;
    public boolean isMsgDone;
    public int lastmsgid;
    public int mark;
    public String oldMsg;
    public int showType;
    public int mode;
    public int arep;

    public boolean isVisitorMsg() {
        return visitorMsg;
    }

    public boolean isTypeYunyinKind() {
        return typeYunyinKind;
    }
}

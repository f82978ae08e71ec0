package com.zaltatro.common.msgcenter.entity;

import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.ad.entity.AdItemData;
import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity that holds and hands back its fields.
 */
public class MsgEntity extends AdItemData implements Serializable, Comparable<MsgEntity> {

    private static final long serialVersionUID = 1L;

    private boolean visitorMsg;
    private boolean typeYunyinKind;
    public String tag;
    public long msgid;
    public String message;
    public int msgtype;
    public long myuid;
    public long addtime;
    public int type;
    public int sendState;
    public long groupId;
    public long uid;
    public boolean isLast;
    public boolean isDelete;
    public boolean isMsgDone;
    public int lastmsgid;
    public int mark;
    public boolean oldMsg;
    public int showType;
    public int mode;
    public int arep;
    public int unreadCount;

    /** As an item of a rotating place, a message is told apart by its tag. */
    @Override
    public String getKey() {
        return tag;
    }

    public boolean isVisitorMsg() {
        return visitorMsg;
    }

    public boolean isTypeYunyinKind() {
        return typeYunyinKind;
    }
    /** A message shows in the message center unless bit 1 of its showType is set. */
    public boolean canShowMsgCenter() {
        return (showType & 1) == 0;
    }

    /** Messages sort by their id, oldest first, as the server numbers them. */
    @Override
    public int compareTo(MsgEntity other) {
        return Long.compare(msgid, other.msgid);
    }

    public static String makeGfmTag(int groupId) {
        return "gfm:" + groupId;
    }

    /** Parses one message of the message service; a message without a tag gives null. */
    public static MsgEntity buildFromJson(JSONObject json, long myUid, boolean isLast) throws JSONException {
        String tag = json.optString("tag");
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        MsgEntity entity = new MsgEntity();
        entity.tag = tag;
        entity.myuid = myUid;
        entity.msgid = json.optLong("msgid");
        entity.uid = json.optLong("uid");
        entity.addtime = json.optLong("addtime");
        entity.message = json.optString("message");
        entity.msgtype = json.optInt("msgtype");
        if (entity.msgtype == 0 && entity.message.startsWith("{")) {
            try {
                entity.msgtype = new JSONObject(entity.message).optInt("msgtype", 0);
            } catch (JSONException e) {
                entity.msgtype = 0;
            }
        }
        entity.showType = json.optInt("showtype");
        entity.isLast = isLast;
        entity.isMsgDone = true;
        return entity;
    }

    /** A placeholder that keeps a conversation's tag and time when it holds no message. */
    public static MsgEntity buildEmptyMsg(String tag, long myUid, long addtime, int msgtype, long uid, String message) {
        MsgEntity entity = new MsgEntity();
        entity.tag = tag;
        entity.myuid = myUid;
        entity.addtime = addtime;
        entity.msgtype = msgtype;
        entity.uid = uid;
        entity.message = message;
        entity.isLast = true;
        entity.isMsgDone = true;
        return entity;
    }

    public static MsgEntity fromUnreadPair(MsgEntity entity, int unreadCount) {
        entity.unreadCount = unreadCount;
        return entity;
    }

    public Pair<MsgEntity, Integer> toUnreadPair() {
        return new Pair<MsgEntity, Integer>(this, Integer.valueOf(unreadCount));
    }
}

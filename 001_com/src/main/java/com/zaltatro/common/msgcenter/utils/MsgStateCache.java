package com.zaltatro.common.msgcenter.utils;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.preferences.BasePreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The conversations a user deleted locally, each with the newest message id it held when it was
 * deleted. Messages at or below that id count as deleted: a merge from the server skips them and
 * the conversation list hides them. MsgManager sends these deletes to the server and clears the
 * user's entries once the server confirms. Kept in the "msg_state_cache" preference file as one
 * JSON object per user, {"tag": msgid, ...}, so the marks hold across restarts.
 */
public class MsgStateCache extends BasePreferences {

    private static volatile MsgStateCache instance;

    private MsgStateCache() {
        super("msg_state_cache");
    }

    private static MsgStateCache getInstance() {
        if (instance == null) {
            synchronized (MsgStateCache.class) {
                if (instance == null) {
                    instance = new MsgStateCache();
                }
            }
        }
        return instance;
    }

    private static String keyOf(long uid) {
        return "deleted_" + uid;
    }

    private static JSONObject read(long uid) {
        String text = getInstance().getString(keyOf(uid), null);
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Records that the tag was deleted with msgId as its newest message. A later delete of the same
     * tag keeps the larger id.
     */
    public static synchronized void markDeleted(long uid, String tag, long msgId) {
        if (tag == null) {
            return;
        }
        JSONObject json = read(uid);
        try {
            json.put(tag, Math.max(msgId, json.optLong(tag, 0L)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getInstance().putString(keyOf(uid), json.toString());
    }

    /**
     * The id up to which the tag's messages were deleted, 0 when the tag was never deleted.
     */
    public static synchronized long getCachedMsgId(String tag, long uid) {
        if (tag == null) {
            return 0L;
        }
        return read(uid).optLong(tag, 0L);
    }

    /**
     * One entry per deleted tag, carrying its tag, user and delete id. With positiveOnly, a tag
     * deleted while it held no message (id 0 or less) is left out, since the server has nothing to
     * delete for it.
     */
    public static synchronized ArrayList<MsgEntity> getCachedMsgs(long uid, boolean positiveOnly) {
        ArrayList<MsgEntity> list = new ArrayList<MsgEntity>();
        JSONObject json = read(uid);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String tag = keys.next();
            long msgId = json.optLong(tag, 0L);
            if (positiveOnly && msgId <= 0) {
                continue;
            }
            MsgEntity entity = new MsgEntity();
            entity.tag = tag;
            entity.myuid = uid;
            entity.msgid = msgId;
            list.add(entity);
        }
        return list;
    }

    /** Drops every delete mark of the user. */
    public static synchronized void clearCache(long uid) {
        getInstance().remove(keyOf(uid));
    }
}

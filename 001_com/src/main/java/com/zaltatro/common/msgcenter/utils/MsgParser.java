package com.zaltatro.common.msgcenter.utils;

import android.content.ContentValues;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.entity.MsgTypes;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.userinfo.database.UserInfoRelationContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads fields of a message's JSON body; a body that is not JSON, or lacks the field, gives the
 * empty value.
 */
public class MsgParser {

    /** s as a JSON string literal, quotes included, to put into a message body. */
    public static String quote(String s) {
        return JSONObject.quote(s);
    }

    /** The comment message's operation: "1" a reply, "2" a like. */
    public static String parseType(String message) {
        JSONObject json = parse(message);
        return json == null ? "" : json.optString("opt_type");
    }

    /** The chat message's type number (msgtype; 0 when absent), as MsgEntity reads it. */
    public static int getMsgType(String message) {
        JSONObject json = parse(message);
        return json == null ? 0 : json.optInt("msgtype", 0);
    }

    /** Where a chat came from, as MsgManager writes it into a conversation's placeholder message. */
    public static int getSource(String message) {
        JSONObject json = parse(message);
        return json == null ? 0 : json.optInt("source");
    }

    /** The group a chat came from (0: none), as MsgManager writes it beside the source. */
    public static int getGroupId(String message) {
        JSONObject json = parse(message);
        return json == null ? 0 : json.optInt("groupid");
    }

    /**
     * Drops the login user's chat with the given user from the message cache (MsgManager's
     * cached message ranges), so it is read anew; nothing when nobody is logged in.
     */
    public static void removeFromMsgCache(int userId) {
        long self = UserVipHelper.getLoginUserId();
        if (self <= 0 || userId <= 0) {
            return;
        }
        MsgManager.getInstance().removeContinuousMsg(MsgTypes.buildChatKey(self, userId));
    }

    private static JSONObject parse(String message) {
        if (message == null) {
            return null;
        }
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores the login user's relation to entity.userId (0 none, 1 following, 2 followed by,
     * 3 mutual) in the userinfo_relation table: the existing row is updated, or a new one added.
     * Does nothing when nobody is logged in. Failures are only logged.
     */
    public static void saveRelationship(RelationshipEntity entity) {
        long self = UserVipHelper.getLoginUserId();
        if (entity == null || self <= 0) {
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("relation", entity.relation);
            String where = "user_id = ? and self_user_id = ?";
            String[] args = {String.valueOf(entity.userId), String.valueOf(self)};
            android.content.ContentResolver resolver =
                    KGCommonApplication.getContext().getContentResolver();
            if (resolver.update(UserInfoRelationContract.RELATION_ENTITY_URI, cv, where, args) <= 0) {
                cv.put("user_id", String.valueOf(entity.userId));
                cv.put("self_user_id", self);
                cv.put("add_time", System.currentTimeMillis());
                resolver.insert(UserInfoRelationContract.RELATION_ENTITY_URI, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

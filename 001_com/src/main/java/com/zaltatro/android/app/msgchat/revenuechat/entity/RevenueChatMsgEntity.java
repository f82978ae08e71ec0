/*
 * Wraps a chat MsgEntity whose message field holds JSON, and parses it into display fields, a
 * description list, an optional jump target and optional player info. The constructor does all the
 * parsing once, and the getters then read that state and fall back to null or 0 when a part was
 * absent. A JSONException stops parsing at that point, which keeps the fields set so far and
 * leaves the rest at their defaults.
 */
package com.zaltatro.android.app.msgchat.revenuechat.entity;

import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.msgcenter.notify.MsgEntityChecker;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营运聊天消息实体类
 */
public class RevenueChatMsgEntity extends ChatMsgEntityForUI {
    public String alert;
    public String extras;
    public String content;
    public String iconUrl;
    public String imgUrl;
    public RevenueChatMsgEntity.JumpInfo jump;

    private List<String> descriptions;

    public boolean hasPlayer;
    public int playerDuration;
    public String playerIcon;
    public String playerNickname;

    public RevenueChatMsgEntity(MsgEntity entity) {
        super(entity);
        // Entities that MsgEntityChecker does not accept as chat messages keep every parsed field
        // null, 0 or false.
        if (!isValid()) {
            return;
        }
        String message = entity.message;
        try {
            JSONObject json = new JSONObject(message);
            this.extras = json.optString("extras");
            this.alert = json.optString("alert");
            this.content = json.optString("content");
            this.iconUrl = json.optString("iconurl");
            this.imgUrl = json.optString("imgurl");

            parseDesc(json);

            // jump arrives as a JSON string, so it is parsed a second time. jump is assigned
            // before getInt reads type, so a missing type throws and leaves a non-null jump with
            // type 0 and no title or params. It also leaves the player block unread.
            if (!TextUtils.isEmpty(json.optString("jump"))) {
                JSONObject jumpJson = new JSONObject(json.optString("jump"));
                jump = new JumpInfo();
                jump.type = jumpJson.getInt("type");
                jump.title = jumpJson.optString("title", "");
                jump.params = jumpJson.optString("params", "");
                // paramsJson is built only for a non-empty params string, and it backs the
                // getJumpParam helpers.
                if (!TextUtils.isEmpty(jump.params)) {
                    jump.paramsJson = new JSONObject(jump.params);
                }
            }
            if (!TextUtils.isEmpty(json.optString("player"))) {
                JSONObject playerJson = new JSONObject(json.optString("player"));
                this.playerIcon = playerJson.optString("icon");
                this.playerNickname = playerJson.optString("nickname");
                this.playerDuration = playerJson.optInt("duration");
                // Set only after the player object has parsed, so a parse failure leaves hasPlayer
                // false.
                hasPlayer = true;
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    private void parseDesc(JSONObject json) throws JSONException {
        // descriptions stays null when desc is absent. Each element is stored via String.valueOf,
        // so a number 5 becomes "5".
        if (json.has("desc")) {
            descriptions = new ArrayList<>();

            JSONArray array = json.getJSONArray("desc");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Object obj = array.get(i);
                    descriptions.add(String.valueOf(obj));
                }
            }


        }
    }

    public String getFirstDesc() {
        if (descriptions != null && descriptions.size() >= 1) {
            return descriptions.get(0);
        }
        return null;
    }

    public String getSecondDesc() {
        if (descriptions != null && descriptions.size() >= 2) {
            return descriptions.get(1);
        }
        return null;
    }

    public int getJumpType() {
        if (jump != null) {
            return jump.type;
        }
        return 0;
    }


    private boolean isValid() {
        return MsgEntityChecker.isChatMessage(this);
    }

    public static class JumpInfo {
        public int type;
        public String title;
        public String params;

        public JSONObject paramsJson;

    }

    /**
     * True when an icon URL is set or at least one description was parsed; content and imgUrl are
     * not checked.
     */
    public boolean hasContent() {
        if (!TextUtils.isEmpty(iconUrl)) {
            return true;
        }

        if (descriptions != null && descriptions.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Each getJumpParam variant returns its fallback (null, 0 or defaultValue) when there is no
     * jump or no params object. Otherwise it returns the org.json opt value, which for a missing
     * key is an empty string or 0.
     */
    public String getJumpParam(String key) {
        if (jump != null) {
            if (jump.paramsJson != null) {
                return jump.paramsJson.optString(key);
            }
        }
        return null;
    }

    public int getJumpParamInt(String key) {
        if (jump != null) {
            if (jump.paramsJson != null) {
                return jump.paramsJson.optInt(key);
            }
        }
        return 0;
    }

    public long getJumpParamLong(String key) {
        if (jump != null) {
            if (jump.paramsJson != null) {
                return jump.paramsJson.optLong(key);
            }
        }
        return 0;
    }

    public int getJumpParamIntOrDefault(String key, int defaultValue) {
        if (jump != null) {
            if (jump.paramsJson != null) {
                return jump.paramsJson.optInt(key, defaultValue);
            }
        }
        return defaultValue;
    }

}

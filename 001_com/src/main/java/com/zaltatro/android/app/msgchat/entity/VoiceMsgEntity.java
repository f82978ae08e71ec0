package com.zaltatro.android.app.msgchat.entity;

import com.zaltatro.common.msgcenter.commonui.bean.MsgContentBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a voice message: the local recording it was sent from ("locPath") and the uploaded
 * file's address ("url"), which the send task (BaseSendTask) writes at the top level or inside
 * "data", and the length in seconds ("duration"). A body that does not parse leaves the paths
 * null and the length 0.
 */
public class VoiceMsgEntity extends MsgContentBase {

    private String localPath;
    private String url;
    private int duration;

    public VoiceMsgEntity(String content) {
        super(content);
    }

    @Override
    public void setContent(String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONObject data = json.optJSONObject("data");
            localPath = read(json, data, "locPath");
            url = read(json, data, "url");
            duration = json.has("duration") || data == null ? json.optInt("duration") : data.optInt("duration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String read(JSONObject json, JSONObject data, String key) {
        String value = json.optString(key);
        if (value.length() == 0 && data != null) {
            value = data.optString(key);
        }
        return value;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    /** The length in seconds. */
    public int getDuration() {
        return duration;
    }
}

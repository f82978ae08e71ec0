package com.zaltatro.android.kuqun.kuqunchat.entity;

import com.zaltatro.common.msgcenter.commonui.bean.MsgContentBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a chat message that shares a location: a JSON object whose keys are the names of
 * its fields ("address", the readable place; "thumbPath", the local map thumbnail that
 * ThumbnailCache keeps; "mapUrl", the map image to load without it). A body that does not parse
 * leaves every field null, and the row shows no address and the default map.
 */
public class LocationMsgEntity extends MsgContentBase {

    private String address;
    private String thumbPath;
    private String mapUrl;

    public LocationMsgEntity(String content) {
        super(content);
    }

    @Override
    public void setContent(String content) {
        try {
            JSONObject json = new JSONObject(content);
            address = json.optString("address", null);
            thumbPath = json.optString("thumbPath", null);
            mapUrl = json.optString("mapUrl", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAddress() {
        return address;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getMapUrl() {
        return mapUrl;
    }
}

package com.zaltatro.common.msgcenter.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An offline message that carries the cursors of several conversations, one MsgCursor each, in
 * its "list" array.
 */
public class MsgBatchEntity {

    public List<MsgCursor> cursors = new ArrayList<MsgCursor>();

    public static MsgBatchEntity parse(JSONObject json) throws JSONException {
        MsgBatchEntity result = new MsgBatchEntity();
        JSONArray list = json.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            result.cursors.add(MsgCursor.parse(list.getJSONObject(i)));
        }
        return result;
    }
}

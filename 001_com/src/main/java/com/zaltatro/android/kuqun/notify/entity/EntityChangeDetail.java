/*
 * Holds a group profile change parsed from JSON: the group id, image, an optional voice, the name
 * and a list of labels. It builds no message lines and reports no extra id; the parsed values stay
 * in private fields.
 */
package com.zaltatro.android.kuqun.notify.entity;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群资料变更通知
 */

public class EntityChangeDetail extends KuqunNotifyEntityBase {
    private int groupId;
    private String image;
    private boolean hasVoice;
    private String voice;
    private String name;
    private ArrayList<String> labels;

    public EntityChangeDetail(MsgEntity msgEntity) {
        super(msgEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            // Created before parsing, so labels is an empty list rather than null when the body is
            // not valid JSON. The capacity of 3 is only an initial size, and more labels still
            // fit.
            labels = new ArrayList<>(3);
            JSONObject jsonObject = new JSONObject(body);
            // The opt getters never throw: a missing key gives 0 or an empty string, so only the
            // JSONObject constructor can reach the catch.
            groupId = jsonObject.optInt("groupid");
            image = jsonObject.optString("image");
            // has() tells an absent voice key apart from one present with an empty value, which
            // optString alone cannot do.
            hasVoice = jsonObject.has("voice");
            voice = jsonObject.optString("voice");
            name = jsonObject.optString("name");

            JSONArray array = jsonObject.optJSONArray("label");
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; ++i) {
                    // Empty and missing entries are skipped, so ["a","","b"] yields [a, b].
                    String label = array.optString(i);
                    if (!TextUtils.isEmpty(label)) {
                        labels.add(label);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] buildMessage() {
        return new String[0];
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public long getExtraId() {
        return 0;
    }
}

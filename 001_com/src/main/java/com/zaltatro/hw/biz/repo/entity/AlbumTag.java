/*
 * Holds a tag id and name, optionally parsed from a JSON string, with the word 全部 stripped from
 * longer names.
 */
package com.zaltatro.hw.biz.repo.entity;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑标签对象
 */
public class AlbumTag {

    /** 标签ID */
    public int tagId;

    /** 标签名称 */
    public String tagName;

    public AlbumTag() {
    }

    /**
     * If the JSON is malformed or a key is missing, the error is logged and the fields keep what
     * was set before the failure, so tagId can stay 0 and tagName null.
     */
    public AlbumTag(String aljson) {
        try {
            JSONObject json = new JSONObject(aljson);
            this.tagId = json.getInt("tag_id");
            this.tagName = json.getString("tag_name");
            if (!TextUtils.isEmpty(tagName)) {//去掉“全部”字样
                // Names of two characters or fewer are kept whole, so a bare 全部 tag keeps its
                // name, while 全部流行 (length 4) becomes 流行.
                if (tagName.length() > 2 && tagName.contains("全部")) {
                    tagName = tagName.replace("全部", "");
                }
            }
        } catch (JSONException e) {
            DebugLog.logError(e.getMessage());
        }
    }

}

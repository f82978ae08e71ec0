/*
 * Builds a PlayStatExtra from one moment JSON object, keeping the raw JSON and copying ids,
 * counters and the like flag with opt reads, so missing keys fall back to zero, empty or false.
 */
package com.zaltatro.android.netmusic.discovery.flow.editor;

import androidx.annotation.NonNull;

import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.PlayStatExtra;

import org.json.JSONObject;

/**
 * 动态 Json 解析器
 *
 */
public class MomentJsonParser {

    /**
     * 解析动态对象
     */
    @NonNull
    public static PlayStatExtra parseMoment(JSONObject data) {
        PlayStatExtra moment = new PlayStatExtra();
        // A null object gives an empty PlayStatExtra rather than null, which keeps the NonNull
        // contract.
        if (data != null) {
            moment.setExtraJson(data.toString());
            moment.setLabel(data.optString("uniq_key"));
            moment.setType(data.optInt("type"));
            moment.setEndTime(data.optLong("commentid"));

            moment.setLikeCount(data.optLong("share_count"));
            moment.setCommentCount(data.optLong("comment_count")); // 评论数量
            moment.setShareCount(data.optLong("like_count"));
            moment.setLiked(data.optBoolean("haslike", false));
            moment.setClickCount(data.optLong("display_count")); // 展示次数

            moment.setStartTime(data.optLong("userId"));

            // 发起请求的用户ID
            moment.setRequestUserId(data.optInt("request_user_id", 0));
        }
        return moment;
    }
}

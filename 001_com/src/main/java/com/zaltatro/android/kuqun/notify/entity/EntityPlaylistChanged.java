package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放歌单变化通知
 *
 */
public class EntityPlaylistChanged extends KuqunNotifyEntityBase {
    /**
     * 群Id
     */
    private int groupId;

    /**
     * 原因
     * 2歌曲 版权
     * 3违规歌曲
     */
    private int reason;
    private List<int[]> highlightRanges;

    public EntityPlaylistChanged(MsgEntity messageEntity) {
        super(messageEntity);
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            groupId = obj.getInt("groupid");
            reason = obj.getInt("reason");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String[] buildMessage() {
        highlightRanges = new ArrayList<>();
        String groupName = getGroupName();
        //推送理由，2版权变化，3涉嫌违规的歌曲
        String msg = "";
        if (reason == 2) {
            // 22 is the character count of the prefix up to and including the opening quote, so a
            // four-character name gives {22, 26}; the reason-3 text uses 20 because its prefix is
            // two characters shorter.
            highlightRanges.add(new int[]{22, 22 + groupName.length()});
            msg = "很抱歉，依据版权公司要求，我们下线了你的群\"" + groupName + "\"内的部分歌曲，支持正版，人人有责！";
        } else if (reason == 3) {
            highlightRanges.add(new int[]{20, 20 + groupName.length()});
            msg = "很抱歉，依据相关法律法规，我们下线了群\"" + groupName + "\"中可能存在涉嫌违规的歌曲，良好的社区环境需要大家共同维护！";
        }
        return new String[]{msg};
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

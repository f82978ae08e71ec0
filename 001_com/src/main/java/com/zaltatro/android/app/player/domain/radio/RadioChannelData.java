/*
 * Holds FM channel records as plain objects with public id, category id and name fields.
 */
package com.zaltatro.android.app.player.domain.radio;

/**
 * FM频道列表
 */

public class RadioChannelData {

    public static class ChannelInfo{
        public int channelId; // 频道ID

        public int categoryId; // 分类名称对应ID

        public String name; // 频道名称
    }
}

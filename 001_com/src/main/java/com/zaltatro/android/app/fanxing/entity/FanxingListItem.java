/*
 * A public-field record for one list entry: a room id, display texts, counts, status, stat name,
 * an untyped payload and a CommentFormatter. The nested ItemLink and ItemBadge classes are
 * separate field holders that this class does not reference.
 */
package com.zaltatro.android.app.fanxing.entity;

import com.zaltatro.android.app.fanxing.spv.cache.CommentFormatter;

public class FanxingListItem {
    public Object payload;

    public int roomId;
    public long startTime;
    public String title;
    public String cover;
    public int status;
    public int viewerCount;
    public long duration;
    public String link;
    public String description;
    public String nickname;
    public int rank;

    public String tag;
    public int typeId;
    public int sourceType;
    public String statName;

    public CommentFormatter sortable;


    public static final class ItemLink {
        public String scheme;
        public String url;
    }

    public static final class ItemBadge {
        public String icon;
        public String text;
        public int width;
        public int level;
        public String color;
        public String bgColor;
    }
}

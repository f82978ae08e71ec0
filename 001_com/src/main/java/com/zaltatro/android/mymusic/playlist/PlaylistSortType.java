/*
 * Lists three playlist sort orders: custom, oldest first and newest first. Each carries a string
 * resource id and a fixed Chinese label.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.common.ResourceIds;

/**
 * 歌单排序方式枚举
 *
 */
public enum PlaylistSortType {
    SORT_CUSTOM(ResourceIds.Id.playlist_sort_custom, "自定义排序"),//自定义
    SORT_ASC(ResourceIds.Id.playlist_sort_asc, "从旧到新"),//ASC
    SORT_DESC(ResourceIds.Id.playlist_sort_desc, "从新到旧");//DESC

    /**
     * Resource id for the label, while getTitle returns the literal text instead.
     */
    private    int    titleRes;
    private String title; // 显示的标题

    PlaylistSortType(int titleRes, String title) {
        this.titleRes = titleRes;
        this.title = title;
    }


    public String getTitle() {
        return title;
    }

    public int getTitleRes() {
        return titleRes;
    }
}

/*
 * Supplies the default sort setting for the singer detail page, which is 0.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.config;

public class SingerDetailDefaults {
    /**
     * 歌手详情默认排序方式
     */
    public static int getDefaultSort() {
        return 0;
    }
}

package com.zaltatro.android.app.apm;

/**
 * The "tab" value of the APM record of opening a playlist: the group the list is shown under on
 * the "my" page, named as the page's statistics paths name it.
 */
public class ApmTabUtil {

    public static String getTab(int listType, String listName) {
        // List type 0 is a self-built list; the two fixed lists have their own names.
        if (listType == 0) {
            if ("我喜欢".equals(listName) || "默认收藏".equals(listName)) {
                return listName;
            }
            return "自建歌单";
        }
        return "收藏歌单";
    }
}

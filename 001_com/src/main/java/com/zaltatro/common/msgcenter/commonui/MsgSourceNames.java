/*
 * Maps a numeric message source id to its display name; id 0 and any id outside 1 to 5 give an
 * empty string, never null.
 */
package com.zaltatro.common.msgcenter.commonui;

/**
 * 消息来源和名称配置
 *
 */
public class MsgSourceNames {

    public static String getSourceName(int sourceId) {
        String name;
        switch (sourceId) {
            case 0:
                name = "";
                break;
            case 1:
                name = "星光直播";
                break;
            case 2:
                name = "K歌";
                break;
            case 3:
                name = "账号搜索";
                break;
            case 4:
                name = "星光游戏";
                break;
            case 5:
                name = "酷群";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }
}

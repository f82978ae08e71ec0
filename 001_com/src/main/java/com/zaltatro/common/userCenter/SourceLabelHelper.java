/*
 * Turns a numeric source code into a Chinese "how you met" label.
 */
package com.zaltatro.common.userCenter;

public class SourceLabelHelper {

    public static String getSourceLabel(int socialLabelSource) {
        String label = "";
        // Codes 0 and 7 give an empty string. Codes 1 to 6 join a fixed prefix, a channel name and
        // the suffix. Any other value, for example 8 or -1, keeps the empty label and returns the
        // suffix alone.
        switch (socialLabelSource) {
            case 0:
                return "";
            case 1:
                label = "来源：通过" + "酷狗直播";
                break;
            case 2:
                label = "来源：通过" + "K歌";
                break;
            case 3:
                label = "来源：通过" + "账号搜索";
                break;
            case 4:
                label = "来源：通过" + "游戏";
                break;
            case 5:
                label = "来源：通过" + "酷群";
                break;
            case 6:
                label = "来源：通过" + "通讯录好友";
                break;
            case 7:
                return "";
        }
        return label + "认识";
    }
}

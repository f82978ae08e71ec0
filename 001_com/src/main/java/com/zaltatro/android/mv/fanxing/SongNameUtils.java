/*
 * Normalizes a song name for display: removes spaces, cuts at the first of several dash or bracket
 * marks, and deletes every 伴奏 marker; null or empty input gives "".
 */
package com.zaltatro.android.mv.fanxing;

public class SongNameUtils {

    public static String cleanSongName(String name) {
        // 去除空格
        if (name == null || name.length() == 0) {
            return "";
        }
        String cleanName = name.replaceAll(" ", "");
        String[] symbols = {"-", "—", "(", "（", "[", "【",};
        for (String symbol : symbols) {
            if (cleanName.contains(symbol)) {
                // 去除指定字符之后
                int index = cleanName.indexOf(symbol);
                // A mark at index 0 is kept, so leading brackets survive; marks are checked in
                // array order on the already shortened string. Example: "Song-Live(Remix)" becomes
                // "Song".
                if (index > 0) {
                    cleanName = cleanName.substring(0, index);
                }
            }
        }
        if (cleanName.contains("伴奏")) {
            cleanName = cleanName.replaceAll("伴奏", "");
        }
        return cleanName;
    }
}

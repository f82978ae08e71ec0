/*
 * Maps a comment code string to a Chinese display label through a fixed switch. A null or empty
 * code, or any code not listed, falls through to the default label "其他".
 */
package com.zaltatro.android.app.player.comment.helper;

import android.text.TextUtils;

public class CommentTypeNames {
    public static String getTypeName(String cmtCode) {
        if (!TextUtils.isEmpty(cmtCode)) {
            switch (cmtCode) {
                case "fc4be23b4e972707f36b8a828a93ba8a":
                    return "音频";
                case "db3664c219a6e350b00ab08d7f723a79":
                    return "视频";
                case "94f1792ced1df89aa68a7939eaf2efca":
                    return "专辑";
                case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                    return "歌单";
                case "137f95631b6c93ca635718c0aaa86845":
                    return "音效";
            }
        }
        return "其他";
    }
}

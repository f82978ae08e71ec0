/*
 * Appends _352x220.jpg to cover URLs containing /v2/fxroomcover/; null, empty or other URLs return
 * unchanged.
 */
package com.zaltatro.fanxing.livehall.util;

import android.text.TextUtils;

public class CoverUrl {
    
    public static String appendCoverSuffix(String normalCover) {
        try {
            if (!TextUtils.isEmpty(normalCover) && normalCover.contains("/v2/fxroomcover/")) {
                normalCover += "_352x220.jpg";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return normalCover;
    }

}

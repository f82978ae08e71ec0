/*
 * Two static helpers for cover addresses: one rewrites the part after the last underscore to 0,
 * and the other tests whether an address is null, empty or invalid by StringUtils.
 */
package com.zaltatro.android.common.entity;

import android.text.TextUtils;

import com.zaltatro.common.utils.StringUtils;

public class CoverUtils {
    /**
     * 替换最后一个"_"之后的后缀为0
     */
    public static String replaceSuffixWithZero(String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            return coverUrl;
        }
        int size_pos = coverUrl.lastIndexOf("_");
        if (size_pos >= 0 && size_pos <= coverUrl.length()) {
            // Drops everything after the last "_", extension included, and appends "_0". For
            // example, "a_b_150" gives "a_b_0" and "pic_150.jpg" gives "pic_0"; an address without
            // "_" comes back as is.
            return coverUrl.substring(0, size_pos) + "_" + 0;
        } else {
            return coverUrl;
        }
    }

    public static boolean isEmptyOrInvalid(String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            return true;
        }
        if (StringUtils.isInvalid(coverUrl)) {
            return true;
        }
        return false;
    }
}

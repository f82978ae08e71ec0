/*
 * Shortens Chinese province and city names by removing administrative suffixes; null or empty
 * input gives "".
 */
package com.zaltatro.fanxing.util;

import android.text.TextUtils;

public class RegionNameUtil {
    public static String extractProvince(String raw) {
        if (!TextUtils.isEmpty(raw)) {
            String name = raw;
            // "广东省" gives "广东" and "香港特别行政区" gives "香港". Three named autonomous regions map to
            // fixed short names, and other regions lose "自治区". Text with none of these suffixes is
            // returned unchanged.
            int index = name.indexOf("省");
            if (index != -1)
                name = name.substring(0, index);
            else {
                index = name.indexOf("特别行政区");
                if (index != -1)
                    name = name.substring(0, index);
                else if (name.indexOf("维吾尔自治区") != -1)
                    name = "新疆";
                else if (name.indexOf("壮族自治区") != -1)
                    name = "广西";
                else if (name.indexOf("回族自治区") != -1)
                    name = "宁夏";
                else {
                    index = name.indexOf("自治区");
                    if (index != -1)
                        name = name.substring(0, index);
                }
            }
            return name;
        }
        return "";
    }

    public static String simplifyCity(String raw) {
        if (!TextUtils.isEmpty(raw)) {
            // Every occurrence of each suffix is removed, then the result is cut to five
            // characters; "深圳市" gives "深圳".
            String name = raw.replace("市", "")
                    .replace("特别行政区", "")
                    .replace("地区", "")
                    .replace("自治州", "");
            if (!TextUtils.isEmpty(name) && name.length() > 5)
                return name.substring(0, 5);
            return name;
        }
        return "";
    }

}

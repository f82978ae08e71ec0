package com.zaltatro.common.network;

import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.Map;

/**
 * Builds request parameter strings.
 */
public class RequestParamsBuilder {

    /**
     * Joins the params as key=value pairs with '&', each value URL-encoded. Null or empty params
     * give "".
     */
    public static String toQueryString(Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(UrlEncodeUtils.urlEncode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }
}

/*
 * Provides the shared parameter map, request signing and text-file cache used by the hall list
 * requests. Subclasses put their own keys into params, call addCommonParams, then call
 * buildSignedParams to get a string-valued copy with a sign entry added. getCacheFileName decides
 * where saveToCache and loadFromCache write and read.
 */
package com.zaltatro.android.app.fanxing.live.hall.data;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class FxBaseRequest {
    /**
     * The TreeMap keeps keys sorted, which fixes the order the sign is computed over. Entries stay
     * for the life of the instance, so a second fetch on the same object also signs the earlier
     * keys.
     */
    protected TreeMap<String, Object> params = new TreeMap<>();

    protected void addCommonParams() {
        params.put("version", String.valueOf(DisplayUtils.getVersionCode(KGApplication.getContext())));
        params.put("platform", String.valueOf(1));
    }

    protected Hashtable<String, Object> buildSignedParams() {
        Hashtable<String, Object> result = new Hashtable<>();
        for (String key : params.keySet()) {
            result.put(key, String.valueOf(params.get(key)));
        }
        result.put("sign", computeSign(result));
        return result;
    }

    /**
     * Appends a fixed salt to the query string, hashes the result with MD5 and keeps characters 8
     * through 23 of the digest, which for a 32-character hex digest is 16 characters. An empty
     * query is signed as "{}". Returns "" if hashing throws or yields nothing.
     */
    private String computeSign(Map<String, Object> map) {
        String encryption_data = buildQueryString(map);
        if (TextUtils.isEmpty(encryption_data)) {
            encryption_data = "{}";
        }
        String sign_str = encryption_data + "<sign_salt>";

        // The sign is the middle 16 characters of the digest, lower-cased
        try {
            String fx_sign = new Md5Helper().getMd5(sign_str);
            if (!TextUtils.isEmpty(fx_sign)) {
                return fx_sign.substring(8, 24).toLowerCase();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return "";

    }

    /**
     * Walks the keys of params, not of map, so the sign entry is never part of its own input. For
     * example, it yields page=1&platform=1&version=300 once the trailing & is cut.
     */
    private String buildQueryString(Map<String, Object> map) {
        StringBuilder builder = new StringBuilder();
        String query;
        for (String key : params.keySet()) {
            builder.append(key + "=" + map.get(key) + "&");
        }
        query = builder.toString();
        if (!TextUtils.isEmpty(query)) {
            return query.substring(0, query.length() - 1);
        }
        return "";
    }

    protected void saveToCache(String data) {
        String file_name = getCacheFileName();
        if (TextUtils.isEmpty(file_name)) {
            return;
        }
        FileUtils.writeTextFile(file_name, data);
    }

    protected String loadFromCache() {
        String file_name = getCacheFileName();
        if (TextUtils.isEmpty(file_name)) {
            return "";
        }
        try {
            return FileUtils.readTextFile(file_name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Subclasses return the cache file path; an empty path disables caching
    protected String getCacheFileName() {
        return "";
    }
}

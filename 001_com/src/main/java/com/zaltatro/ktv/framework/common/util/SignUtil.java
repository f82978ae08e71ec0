/*
 * Produces request signatures. Parameters are joined into a key=value string, the SecretKeyManager
 * key is appended, and a 16-character slice of the MD5 hex becomes the sign. signParams and
 * signParamsDigest take the same path. digest and toHexString turn raw bytes into a lowercase hex
 * MessageDigest result.
 */
package com.zaltatro.ktv.framework.common.util;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.SecretKeyManager;

import java.security.MessageDigest;
import java.util.Map;

/**
 * 为接口请求生成 sign 字段
 */
public class SignUtil {

    /**
     * 生成http接口请求参数的签名
     * 
     * @param map 接口请求参数
     * @return
     */
    public static String signParams(Map<String, Object> map) {
        String paramsStr = buildQueryString(map);
        return signString(paramsStr);
    }

    /**
     * Same steps and result as signParams.
     */
    public static String signParamsDigest(Map<String, Object> map) {
        String paramsStr = buildQueryString(map);
        return signString(paramsStr);
    }

    public static String signString(String paramsStr) {
        // Null or empty input is signed as "{}" plus the secret key.
        if (TextUtils.isEmpty(paramsStr)) {
            paramsStr = "{}";
        }
        try {
            StringBuilder sb = new StringBuilder(paramsStr);
            sb.append(SecretKeyManager.getInstance().getSecretKey(10));
            String signBase = sb.toString();
            // 只记录参数部分，不记录密钥
            if (DebugLog.isDebug) {
                DebugLog.debug("" + paramsStr);
            }
            Md5Helper helper = new Md5Helper();
            String hash = helper.getMd5(signBase, "utf-8");
            if (!TextUtils.isEmpty(hash)) {
                // Characters 8 to 23 of the hash, lowercased; for a 32-character hex digest this
                // is the middle 16.
                String ret = hash.substring(8, 24).toLowerCase();
                if (DebugLog.isDebug) {
                    DebugLog.debug("" + ret);
                }
                return ret;
            }
        } catch (Exception e) {

        }
        // Reached when hashing throws or returns an empty hash.
        return "";
    }

    /**
     * 构建 http 参数
     * 
     * @param map
     * @return
     */
    public static String buildQueryString(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pair order is the map's iteration order, so the same params in a map with a
            // different order give a different sign.
            for (String key : map.keySet()) {
                // String.valueOf turns a null value into "null", which is kept; only empty strings
                // are skipped.
                String value = String.valueOf(map.get(key));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                sb.append(key).append("=").append(value).append("&");
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        String queryStr = sb.toString();
        if(!TextUtils.isEmpty(queryStr)){
        	// Drops the trailing "&", e.g. {a=1, b=2} becomes "a=1&b=2".
        	queryStr = queryStr.substring(0, queryStr.length() - 1);
        }
        return queryStr;
    }

    public static String digestString(String value) {
        // getBytes uses the platform default charset.
        return digest(value.getBytes());
    }

    public static String digest(byte[] data) {
        try {
            MessageDigest alg = MessageDigest.getInstance("");
            alg.update(data);
            return toHexString(alg.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null whenever getting the algorithm or digesting throws.
        return null;
    }

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking keeps each byte in 0..255 so negative bytes don't sign-extend; one-digit
            // values are zero-padded, e.g. 0x0A becomes "0a" and (byte)-1 becomes "ff".
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1) {
                sb.append('0');
            }
            sb.append(hv);

        }
        return sb.toString();
    }
}

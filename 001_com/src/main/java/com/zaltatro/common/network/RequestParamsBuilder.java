package com.zaltatro.common.network;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds request parameter strings, and the parameter map of a request: its own params, the common
 * params named by the caller (app id, client version, time, device ids, user) and the signature.
 */
public class RequestParamsBuilder {

    /** The common params that withDefaults() adds. */
    private static final String[] DEFAULT_NAMES = {"appid", "clientver", "clienttime", "mid", "uuid", "dfid"};

    /** Gets the AES key and iv that a request's body is encrypted with (see withKeys). */
    public interface ParamListener {
        void onParam(String key, String iv);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> params = new TreeMap<String, String>();
    private boolean signed;
    private String body = "";
    private String signKey;

    /**
     * The common value of name, read where the app keeps it: "clienttime" (seconds now), "appid",
     * "clientver", "mid", "uuid", "dfid", "plat", the logged-in "userid" and "token", the key that
     * signs requests ("signkey") and the RSA public key ("rsakey"); "" for another name.
     */
    public static String getValue(String name) {
        Context context = KGCommonApplication.getContext();
        String value;
        switch (name) {
            case "clienttime": value = String.valueOf(System.currentTimeMillis() / 1000); break;
            case "appid": value = String.valueOf(DisplayUtils.getAppId()); break;
            case "clientver": value = DisplayUtils.getClientVersion(context); break;
            case "mid": value = DisplayUtils.getMid(context); break;
            case "uuid": value = CommonSettingPrefs.getInstance().getUuid(); break;
            case "dfid": value = CommonSettingPrefs.getInstance().getDeviceFingerIdDate(); break;
            case "plat": value = DisplayUtils.getPlatform(context); break;
            case "userid": value = String.valueOf(UserVipHelper.getLoginUserId()); break;
            case "token": value = UserVipHelper.getTokenOrCloud(); break;
            case "signkey": value = DisplayUtils.getSignKey(); break;
            case "rsakey": value = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa); break;
            default: value = null;
        }
        return value == null ? "" : value;
    }

    public static RequestParamsBuilder create() {
        return new RequestParamsBuilder();
    }

    /** Puts value as text; null gives "". */
    public RequestParamsBuilder put(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public RequestParamsBuilder putAll(Map<String, ?> values) {
        if (values != null) {
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /** Puts the common value of each name under that name. */
    public RequestParamsBuilder with(String... names) {
        for (String name : names) {
            put(name, getValue(name));
        }
        return this;
    }

    /** appid, clientver, clienttime, mid, uuid and dfid. */
    public RequestParamsBuilder withDefaults() {
        return with(DEFAULT_NAMES);
    }

    /**
     * Draws a random six-character key, hands the AES key and iv (the two halves of its MD5) to
     * listener, and puts the key, encrypted with the app's RSA public key ("rsakey"), under name.
     */
    public RequestParamsBuilder withKeys(ParamListener listener, String name) {
        char[] chars = new char[6];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(RANDOM.nextInt(62));
        }
        String key = new String(chars);
        String md5 = Md5Helper.getMd5(key).toLowerCase();
        listener.onParam(md5.substring(0, 16), md5.substring(16, 32));
        return put(name, ParamEncryptor.encrypt(key, getValue("rsakey")));
    }

    /** Signs the params at build(). */
    public RequestParamsBuilder sign() {
        signed = true;
        return this;
    }

    /** Signs the params together with the request body at build(). */
    public RequestParamsBuilder withBody(String body) {
        this.body = body == null ? "" : body;
        signed = true;
        return this;
    }

    /** Signs with key instead of the app's sign key. */
    public RequestParamsBuilder withSignKey(String key) {
        signKey = key;
        return this;
    }

    /** A copy of the params, with "signature" = sign(joinParams(params) + body) when signed. */
    public Map<String, String> build() {
        Map<String, String> result = new TreeMap<String, String>(params);
        if (signed) {
            String content = joinParams(params) + body;
            result.put("signature", signKey == null ? sign(content) : sign(signKey, content));
        }
        return result;
    }

    /** The params sorted by key and joined as key=value with no separator, the form that is signed. */
    public static String joinParams(Map<String, ?> params) {
        if (params == null) {
            return "";
        }
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            sb.append(key).append('=').append(value == null ? "" : value);
        }
        return sb.toString();
    }

    /** MD5 (lower case) of the sign key + content + sign key. */
    public static String sign(String content) {
        return sign(getValue("signkey"), content);
    }

    private static String sign(String signKey, String content) {
        String key = signKey == null ? "" : signKey;
        String md5 = Md5Helper.getMd5(key + (content == null ? "" : content) + key);
        return md5 == null ? "" : md5.toLowerCase();
    }

    /**
     * Joins the params as key=value pairs with '&', the values as they stand: a request encodes a
     * value that needs it itself (SongSearch its keyword), and a signature is taken over the plain
     * values (AlbumSearch). Null or empty params give "".
     */
    public static String toQueryString(Map<String, ?> params) {
        return toQueryString(params, false);
    }

    /** As toQueryString, each value URL-encoded when encode is set (a form body, AvatarRequestJob). */
    public static String toQueryString(Map<String, ?> params, boolean encode) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = String.valueOf(entry.getValue());
            sb.append(entry.getKey()).append('=').append(encode ? UrlEncodeUtils.urlEncode(value) : value);
        }
        return sb.toString();
    }
}

package com.zaltatro.common.network;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.apm.auto.net.ResponseHandlerForApm;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.RotatingUrls;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Request helpers shared by the Retrofit protocols: the fallback URLs configured for a key, the
 * request signature, and the APM task info of a finished or failed call.
 */
public class NetworkUrls {

    /**
     * The URLs configured for key, in fallback order ("a|b" in the config gives {a, b}); the
     * default URL (itself possibly "|"-separated) when the config holds none.
     */
    public static String[] getUrl(ConfigKey key, String defaultUrl) {
        String value = null;
        try {
            value = ConfigManager2.getInstance().getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(value)) {
            value = defaultUrl;
        }
        String[] urls = new RotatingUrls(value).getAllUrls();
        return urls != null ? urls : new String[0];
    }

    /** The params sorted by key and joined as key=value with no separator; null values give "key=". */
    public static String joinParams(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            Object value = params.get(key);
            sb.append(key).append('=').append(value == null ? "" : value);
        }
        return sb.toString();
    }

    /** MD5 (lower case) of signKey + joined params + body + signKey. */
    public static String sign(String signKey, Map<String, ?> params, String body) {
        return md5Wrapped(signKey, joinParams(params) + (body == null ? "" : body));
    }

    /** MD5 of the app's sign key + content + sign key. */
    public static String getSignature(String content) {
        return md5Wrapped(DisplayUtils.getSignKey(), content);
    }

    private static String md5Wrapped(String signKey, String content) {
        String key = signKey == null ? "" : signKey;
        String md5 = Md5Helper.getMd5(key + (content == null ? "" : content) + key);
        return md5 == null ? "" : md5.toLowerCase();
    }

    /** Task info of a call that got an answer: empty code on 200/206, else E3 with the status. */
    public static NetTaskInfo fromResponse(Response<?> response) {
        if (response == null) {
            return new NetTaskInfo("E2", "");
        }
        int code = response.code();
        NetTaskInfo info = code == 200 || code == 206
                ? new NetTaskInfo("", "")
                : new ResponseHandlerForApm().parseHttpResult(code, null);
        info.setHttpStatus(code);
        return info;
    }

    /** Task info of a call that failed before an answer came: E1, with the exception's message and name. */
    public static NetTaskInfo fromException(Throwable e) {
        NetTaskInfo info = new NetTaskInfo("E1", e == null ? "" : e.getClass().getSimpleName());
        if (e != null) {
            info.setMessage(e.getMessage());
            info.setExtra(e.getClass().getName());
        }
        return info;
    }
}

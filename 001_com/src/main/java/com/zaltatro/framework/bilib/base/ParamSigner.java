package com.zaltatro.framework.bilib.base;

import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.Md5Helper;

import java.util.Hashtable;
import java.util.Map;

/**
 * Signs a bilib request: the params get "appid" and "clienttime" (seconds), and "signature",
 * made with the sign secret over the sorted params and, for an upload, the MD5 of the posted
 * bytes (RequestParamsBuilder's signature, as SignUtil signs the statistics uploads).
 */
public class ParamSigner {

    public static Hashtable<String, Object> sign(Map<String, Object> params, String appId, String secret,
                                                 long clientTime, boolean signed) {
        return sign(params, appId, secret, clientTime, null, false, signed);
    }

    public static Hashtable<String, Object> sign(Map<String, Object> params, String appId, String secret,
                                                 long clientTime, byte[] body, boolean signed) {
        return sign(params, appId, secret, clientTime, body, true, signed);
    }

    /** With signed false the params only get "appid" and "clienttime". */
    private static Hashtable<String, Object> sign(Map<String, Object> params, String appId, String secret,
                                                  long clientTime, byte[] body, boolean withBody, boolean signed) {
        RequestParamsBuilder builder = RequestParamsBuilder.create()
                .putAll(params)
                .put("appid", appId)
                .put("clienttime", clientTime);
        if (signed) {
            builder.withSignKey(secret);
            if (withBody) {
                builder.withBody(body == null ? "" : Md5Helper.md5(body));
            } else {
                builder.sign();
            }
        }
        return new Hashtable<String, Object>(builder.build());
    }
}

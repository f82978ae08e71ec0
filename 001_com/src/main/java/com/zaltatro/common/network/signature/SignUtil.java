package com.zaltatro.common.network.signature;

import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.Md5Helper;

import java.util.Hashtable;
import java.util.Map;

/**
 * Signs a statistics upload: the params get "appid" and "platform", and "signature", made with
 * the sign key over the sorted params and, with withBody, the MD5 of the posted bytes
 * (RequestParamsBuilder's signature, as the message centre's SignUtil signs with a text body).
 */
public class SignUtil {

    public static Hashtable<String, Object> signParams(Map<String, Object> params, String appId, String signKey,
                                                      long platform, byte[] body, boolean withBody) {
        RequestParamsBuilder builder = RequestParamsBuilder.create()
                .putAll(params)
                .put("appid", appId)
                .put("platform", platform)
                .withSignKey(signKey);
        if (withBody) {
            builder.withBody(body == null ? "" : Md5Helper.md5(body));
        } else {
            builder.sign();
        }
        return new Hashtable<String, Object>(builder.build());
    }
}

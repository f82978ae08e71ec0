package com.zaltatro.common.msgcenter.util;

import com.zaltatro.common.network.RequestParamsBuilder;

import java.util.Hashtable;
import java.util.Map;

/**
 * Signs the message centre's requests for the account SDK: the params get "appid" and
 * "clienttime" (seconds), and "signature", made with the SDK's app key over the sorted params and
 * the request body (RequestParamsBuilder's signature).
 */
public class SignUtil {

    /** The signed params, for ProtocolRequest.setParams. A null body signs as "". */
    public static Hashtable<String, Object> signParams(Map<String, Object> params, String appId, String appKey,
                                                      long clientTime, String body) {
        Map<String, String> signed = RequestParamsBuilder.create()
                .putAll(params)
                .put("appid", appId)
                .put("clienttime", clientTime)
                .withSignKey(appKey)
                .withBody(body)
                .build();
        return new Hashtable<String, Object>(signed);
    }

    /** The signed params as a query string; encode URL-encodes the values. */
    public static String sign(Map<String, Object> params, String appId, String appKey, long clientTime,
                              String body, boolean encode) {
        Hashtable<String, Object> signed = signParams(params, appId, appKey, clientTime, body);
        if (encode) {
            return RequestParamsBuilder.toQueryString(signed, true);
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : signed.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return query.toString();
    }

    /** The same for a request without a body. */
    public static String sign(Map<String, Object> params, String appId, String appKey, long clientTime,
                              boolean encode) {
        return sign(params, appId, appKey, clientTime, null, encode);
    }
}

package com.zaltatro.android.common.entity;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common parameters of a request to the music service (app id, client version, client time
 * in seconds, the key that signs them and the machine id), plus the request's own properties for
 * a JSON body.
 */
public class CommonRequestEntity {

    public final long appid;
    public final int clientver;
    public final long clienttime;
    public final String key;
    public final String mid;

    private final Map<String, Object> properties = new LinkedHashMap<>();

    public CommonRequestEntity() {
        appid = DisplayUtils.getAppId();
        clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // One reading feeds both clienttime and the signature, so the server can match them.
        clienttime = System.currentTimeMillis() / 1000;
        key = Md5Helper.getMd5(DisplayUtils.buildSignSource(appid, DisplayUtils.getSignKey(), clientver, clienttime));
        mid = DisplayUtils.getMid(KGCommonApplication.getContext());
    }

    public CommonRequestEntity addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    /** The common parameters and the properties, as one JSON object. */
    public String toJson() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("appid", appid);
        body.put("clientver", clientver);
        body.put("clienttime", clienttime);
        body.put("key", key);
        body.put("mid", mid);
        body.putAll(properties);
        return new Gson().toJson(body);
    }
}

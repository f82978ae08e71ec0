package com.zaltatro.android.netmusic.bills.special.superior.protocol;

import com.zaltatro.common.network.RequestParamsBuilder;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Base of the playlist-recommendation gateway requests: the headers they all carry and their JSON
 * bodies.
 */
public abstract class SuperiorProtocolBase {

    /** The app's default request params as headers; the map may be added to. */
    protected Map<String, String> buildCommonHeaders() {
        return RequestParamsBuilder.create().withDefaults().build();
    }

    /** A request body holding json, sent as application/json. */
    public static RequestBody createJsonBody(String json) {
        return RequestBody.create(MediaType.parse("application/json"), json);
    }
}

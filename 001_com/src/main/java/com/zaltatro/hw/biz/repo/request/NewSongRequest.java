/*
 * Supplies the shared protocol layer with a fixed description of one request through these
 * overrides. Each getter returns a constant, so instances carry no state and can be created
 * freely.
 */
package com.zaltatro.hw.biz.repo.request;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

/**
 * 综合页首页的新歌速递请求
 */
public class NewSongRequest extends ProtocolRequest {
    /**
     * GET request named "newSong" with no body. The endpoint comes from the
     * LISTEN_HIFI_YUEKU_NEW_ALBUM config key.
     */
    @Override
    public String getRequestType() {
        return "GET";
    }

    @Override
    public String getRequestModuleName() {
        return "newSong";
    }

    /**
     * Builds a new one-header array on every call, a JSON content type in UTF-8; getElements is
     * null, so only name and value are supplied.
     */
    @Override
    public Header[] getHeaders() {
        return new Header[]{new Header() {
            @Override
            public String getName() {
                return "Content-Type";
            }

            @Override
            public String getValue() {
                return "application/json;charset=utf-8;";
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return null;
            }
        }};
    }

    /**
     * No body, in line with the GET method.
     */
    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.LISTEN_HIFI_YUEKU_NEW_ALBUM;
    }
}

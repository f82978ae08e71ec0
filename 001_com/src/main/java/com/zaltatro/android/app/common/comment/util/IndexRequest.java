package com.zaltatro.android.app.common.comment.util;

import com.zaltatro.android.share.countersign.text.CountersignRequest;

import java.util.Map;

/**
 * A CountersignRequest sent to an address the caller gives, not one under a config key: the song
 * index service that SongExponentsFetcher asks. Like CountersignRequest it is its own response
 * callback, and the reply stays readable as text through getResponseString.
 */
public class IndexRequest extends CountersignRequest {

    private final String url;

    public IndexRequest(Map<String, ?> params, String method, String url) {
        super(params, method, null);
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}

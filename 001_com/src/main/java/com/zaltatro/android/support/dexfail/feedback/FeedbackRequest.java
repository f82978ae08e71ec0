package com.zaltatro.android.support.dexfail.feedback;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Each endpoint implements this, and HttpPoster.send posts getParams to getUrl.
 */
public interface FeedbackRequest {
    /**
     * 获得 Request URL
     *
     * @return URL
     */
    String getUrl();

    /**
     * 获得 RequestParams
     *
     * @return NameValuePair 列表
     */
    List<NameValuePair> getParams();
}

package com.zaltatro.common.network.protocol;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * What a request executor needs to send one request.
 */
public interface NetworkRequest2 {

    String getUrl();

    Header[] getHeaders();

    String getRequestType();

    String getRequestModuleName();

    HttpEntity getPostRequestEntity();

    String getGetRequestParams();

    /** The request's QUA tag that the User-Agent carries; none unless a request gives one. */
    default String getQua() {
        return null;
    }

    /** The content type of the POST body; null keeps the body entity's own. */
    default String getContentType() {
        return null;
    }
}

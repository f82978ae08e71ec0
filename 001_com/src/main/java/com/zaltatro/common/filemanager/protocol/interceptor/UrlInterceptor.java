/*
 * Contract for hooks that InterceptorRegistry.dispatch runs on fetched song URLs, filtered by
 * request type and hash.
 */
package com.zaltatro.common.filemanager.protocol.interceptor;

import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.UrlRequestor;

public interface UrlInterceptor {
    default boolean accepts(String hashKey) {
        return true;
    }

    int[] getTargetTypes();

    boolean intercept(UrlRequestor urlRequestor, CommNetSongUrlInfo commNetSongUrlInfo, int type);
}

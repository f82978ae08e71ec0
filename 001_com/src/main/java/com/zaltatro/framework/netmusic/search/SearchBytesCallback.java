package com.zaltatro.framework.netmusic.search;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.search.util.SearchRecommendCache;
import com.zaltatro.common.network.ResponseTypeChecker;

/**
 * Holds the raw bytes from setContent and hands them to SearchRecommendCache once parsing is
 * triggered.
 */
public class SearchBytesCallback extends AbsResponseCallback<byte[]> {

    private byte[] data;

    @Override
    public void getResponseData(byte[] obj) {
        // The argument must be a byte[] or null; any other type throws ClassCastException.
        deliverData(obj);
    }

    /**
     * Caches the bytes stored by setContent, not the argument. Nothing is cached if no bytes
     * arrived.
     */
    public void deliverData(byte[] obj) {
        if (data == null)
            return;
        SearchRecommendCache.cacheRecommend(data);
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.jsonChecker;
    }

    @Override
    public void setContent(byte[] data) {
        this.data = data;
    }
}

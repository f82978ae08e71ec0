package com.zaltatro.fanxing.pro.http.cache;

import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultListener;

/**
 * The listener of a live request whose answer the caller also keeps in its file cache under
 * cacheKey (FxSystemConfigManager keeps the system config so): onResult gets the parsed answer and
 * its time, onFailure the error. The cache itself is the caller's; this listener keeps nothing.
 */
public abstract class CachedResultListener<T> extends ResultListener<T> {

    public CachedResultListener(Class<T> clazz, String cacheKey) {
        super(clazz);
    }

    public abstract void onResult(Object data, long cacheTime);

    public abstract void onFailure(int errorCode, String message, ErrorResponse errorResponse);

    @Override
    public void deliver(T t, long lastModified) {
        onResult(t, lastModified);
    }

    @Override
    public void onError(int code, String message, ErrorResponse type) {
        onFailure(code, message, type);
    }
}

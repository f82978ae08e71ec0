package com.zaltatro.android.netmusic.discovery.flow.presenter.callback;

/**
 * A flow loader that keeps its last list: saveMemoryCache holds it in memory and writes it to the
 * file cache, fail() drops the memory cache.
 */
public interface ResultCallback<T> extends ErrorCallback {

    void saveMemoryCache(T items);

    void fail();
}

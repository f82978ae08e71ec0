package com.zaltatro.common.userCenter;

import com.zaltatro.common.userCenter.protocol.StarStatusApi;

import java.util.List;

/**
 * Fetches the star status of a batch of users in one request, on the calling thread, and hands
 * it to the callback. getKey gives each item's user id.
 */
public abstract class UserBatchLoader<T> {

    public interface BatchCallback {
        void onStatusResult(StarStatusApi.StarStatusResult result);
    }

    private final List<T> items;

    public UserBatchLoader(List<T> items) {
        this.items = items;
    }

    public abstract long getKey(T item);

    public void load(BatchCallback callback) {
        if (items == null || items.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (T item : items) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(getKey(item));
        }
        callback.onStatusResult(new StarStatusApi().fetchStarStatus(ids.toString()));
    }
}

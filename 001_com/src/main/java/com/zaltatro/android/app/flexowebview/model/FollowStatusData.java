package com.zaltatro.android.app.flexowebview.model;

import android.util.LongSparseArray;

/**
 * A follow result for the web page: the request status (1 success, 0 failure) and, per user id,
 * whether that user is followed afterwards (1) or not (0).
 */
public class FollowStatusData {
    private final int status;
    private final LongSparseArray<Integer> data;

    public FollowStatusData(int status, LongSparseArray<Integer> data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public LongSparseArray<Integer> getData() {
        return data;
    }
}

package com.zaltatro.common.permission;

import android.content.Context;

/**
 * Shown before a request that needs the user. It goes on with executor.execute() or gives up
 * with executor.cancel(); dismissRationale is called once the request has its result.
 */
public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);

    void dismissRationale();
}

/*
 * A single-method callback that receives one result of type T.
 */
package com.zaltatro.common.filemanager.service.util;

public interface ResultCallback<T> {
    void onResult(T result);
}

/*
 * Tracks at most one pending error record, keyed by the caller's tag. reportError() takes a record
 * id from ApmRemoteRecorder.lookup and replaces any earlier tag. reportErrorDetail() and
 * clearError() act only when given that same tag, and clearError() completes the record and
 * forgets the tag.
 */
package com.zaltatro.android.skin.errors;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zaltatro.common.apm.auto.ApmRemoteRecorder;

public class ErrorReporter {

    private ArrayMap<String, String> cache = new ArrayMap<>();

    private ErrorReporter() {

    }

    public static ErrorReporter getInstance() {
        return ErrorReporterHolder.instance;
    }

    public void reportError(String from) {
        String taskId = ApmRemoteRecorder.getInstance().lookup("41035");
        putCache(from, taskId);
    }

    public void reportErrorDetail(String from, String errorType, String errorCode) {
        String taskId = getCache(from);
        if (TextUtils.isEmpty(taskId))
            return;

        ApmRemoteRecorder.getInstance().store(taskId, "error_type", errorType);
        ApmRemoteRecorder.getInstance().store(taskId, "error_code", errorCode);
    }

    public void clearError(String from) {
        String taskId = getCache(from);
        if (TextUtils.isEmpty(taskId))
            return;

        ApmRemoteRecorder.getInstance().complete(taskId);
        removeCache(from);
    }

    private void putCache(String from, String id) {
        synchronized (cache) {
            // Clearing first keeps a single entry, so a detail or clear call with an older tag
            // finds nothing and does nothing.
            cache.clear();
            cache.put(from, id);
        }
    }

    private String getCache(String from) {
        synchronized (cache) {
            return cache.get(from);
        }
    }

    private void removeCache(String from) {
        synchronized (cache) {
            cache.remove(from);
        }
    }

    private static class ErrorReporterHolder {

        private static final ErrorReporter instance = new ErrorReporter();
    }
}

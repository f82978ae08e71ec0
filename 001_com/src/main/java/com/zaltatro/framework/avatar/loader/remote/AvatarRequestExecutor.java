/*
 * Runs one avatar GET request and packages the outcome. A fresh AvatarResponseHandler parses the
 * body while a RequestExecutor2 sends an AvatarRequestJob built from the caller's JSON query. The
 * handler's status, entities, albums and net monitor are then returned with the raw response in an
 * AvatarFetchResult. A thrown request error is reported to the ExceptionReporter and is either
 * rethrown or turned into the avatarDefaultEid status, depending on throwException.
 */
package com.zaltatro.framework.avatar.loader.remote;

import androidx.annotation.NonNull;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarFetchResult;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarRequestParams;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.AvatarTask;
import com.zaltatro.framework.statistics.report.ExceptionReporter;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

class AvatarRequestExecutor {

    @NonNull
    public static AvatarFetchResult execute(AvatarRequestParams params, ExceptionReporter statistics, boolean throwException) throws Exception {
        // 执行请求
        NetworkResponse response;
        int status;
        // Caching follows params.allowCache, and file-hash mode is always off here, so the handler
        // resolves images with its limit of 5.
        AvatarResponseHandler handler = new AvatarResponseHandler(statistics, params.allowCache, false);
        RequestExecutor2 executor = RequestExecutor2.create();
        executor.setListener(statistics.getRequestCallback());
        // This value goes to the tracking tasks: it stays -1 on success, becomes 16 after an
        // exception, and becomes 18 whenever no entities were parsed, which overrides 16.
        int result = -1;
        try {
            // A retry count of zero or less leaves the executor's own retry setting in place.
            if (params.retryCount > 0) {
                executor.setRetryCount(params.retryCount);
            }
            executor.request(new AvatarRequestJob(params.params), handler);
            // 检测状态
            status = handler.getStatus();
        } catch (Exception e) {
            status = ExceptionReporter.avatarDefaultEid;
            statistics.reportException(ExceptionReporter.avatarDefaultEid, e.getMessage());
            result = 16;
            if (throwException) {
                throw e;
            }
        } finally {
            // The finally block also runs when the exception is rethrown, so the response is read
            // and tracking is recorded on failure too.
            response = executor.getResponse();
            if (params.track) {
                if (CollectionUtils.isEmpty(handler.getEntities())) {
                    result = 18;
                }
                BackgroundServiceUtil.trackTask(new AvatarTask(KGCommonApplication.getContext(), result, 2, true));
                BackgroundServiceUtil.trackTask(new AvatarTask(KGCommonApplication.getContext(), result, 1, true));
            }
        }

        return new AvatarFetchResult(status, response, handler.getEntities(), handler.getAlbums(), handler.getNetMonitor());
    }
}

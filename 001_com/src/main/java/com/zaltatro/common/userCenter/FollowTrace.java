package com.zaltatro.common.userCenter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;

/**
 * Traces follow requests: where a follow was asked from, and the follows that went through.
 */
public class FollowTrace {

    /** A follow was asked from source. */
    public static void trace(String source) {
        ExtendedItemTask task = new ExtendedItemTask(KGCommonApplication.getContext(), CommonEasyTraceIds.FOLLOW_SOURCE_EVENT);
        task.setSvar1(source);
        CommonServiceUtil2.submitEasyTrace(task);
    }

    /** Traces the request's outcome only when it went through. */
    public static void traceResult(String source, FollowResult2 result) {
        if (result == null || !result.isSuccess()) {
            return;
        }
        ExtendedItemTask task = new ExtendedItemTask(KGCommonApplication.getContext(), CommonEasyTraceIds.FOLLOW_SUCCESS_EVENT);
        task.setSvar1(source);
        CommonServiceUtil2.submitEasyTrace(task);
    }
}

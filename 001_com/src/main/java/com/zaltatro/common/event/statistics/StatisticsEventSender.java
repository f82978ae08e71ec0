/*
 * Wraps a description, code and error code in a DownloadFailRequest and dispatches it; the request
 * uses the KGCommonApplication context rather than the one passed to the constructor.
 */
package com.zaltatro.common.event.statistics;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.task.DownloadFailRequest;

public class StatisticsEventSender {
    private Context context;

    public StatisticsEventSender(Context c) {
        this.context = c;
    }

    public void sendEvent(String desc, int code, int errCode) {
        StatisticsDispatcher.dispatch(new DownloadFailRequest(KGCommonApplication.getContext(), desc, code, errCode));
    }

}

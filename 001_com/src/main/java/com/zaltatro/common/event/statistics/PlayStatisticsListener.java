/*
 * Forwards playback lifecycle callbacks to StatisticsDispatcher as EmbedPageRequest tasks, each
 * carrying the callback's tag and a fixed action code: 1 start, 2 stop, 3 pause, 5 resume, 6 error
 * and 7 complete.
 */
package com.zaltatro.common.event.statistics;

import android.content.Context;

import com.zaltatro.common.event.TaskCallback;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.task.EmbedPageRequest;

public class PlayStatisticsListener implements TaskCallback {
    /**
     * Context given to every request; set once by the constructor.
     */
    private Context context = null;

    public PlayStatisticsListener(Context c) {
        this.context = c;
    }

    @Override
    public void onStart(String tag) {
        StatisticsDispatcher.dispatch(new EmbedPageRequest(this.context, 1, tag));
    }

    @Override
    public void onStop(String tag) {
        StatisticsDispatcher.dispatch(new EmbedPageRequest(this.context, 2, tag));
    }

    @Override
    public void onPause(String tag) {
        StatisticsDispatcher.dispatch(new EmbedPageRequest(this.context, 3, tag));
    }

    @Override
    public void onResume(String tag) {
        StatisticsDispatcher.dispatch(new EmbedPageRequest(this.context, 5, tag));
    }

    @Override
    public void onError(String tag) {
        StatisticsDispatcher.dispatch(new EmbedPageRequest(this.context, 6, tag));
    }

    @Override
    public void onComplete(String tag) {
        StatisticsDispatcher.dispatch(new EmbedPageRequest(this.context, 7, tag));
    }
}

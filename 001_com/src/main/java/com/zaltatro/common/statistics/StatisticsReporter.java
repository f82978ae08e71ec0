package com.zaltatro.common.statistics;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The player page's statistics: its mode switches, its entry (page state 1), songs playing while
 * it shows, and downloads started from it; each as an easy-trace task.
 */
public class StatisticsReporter {

    public static final int PAGE_SHOWN = 1;

    private static volatile int pageState;

    /** Reports one trace of the page, with where it came from. */
    public void report(EasyTraceIds id, String source) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), id);
        task.setSource(source);
        BackgroundServiceUtil.trackTask(task);
    }

    /** The page's state; entering state 1 (shown) from another state is reported as a page entry. */
    public static void setPageState(int state) {
        int old = pageState;
        pageState = state;
        if (state == PAGE_SHOWN && old != PAGE_SHOWN) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.PLAYER_PAGE_ENTER)
                    .setHash(PlaybackServiceUtil.getCurrentHash()));
        }
    }

    /** The song that plays while the page shows. */
    public static void reportPlaying() {
        if (pageState != PAGE_SHOWN) {
            return;
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.PLAYER_SONG_PLAY)
                .setHash(PlaybackServiceUtil.getCurrentHash()));
    }

    /** A download started from the page. */
    public static void report(String hash) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.PLAYER_DOWNLOAD_STAT)
                .setHash(hash));
    }
}

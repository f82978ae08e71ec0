package com.zaltatro.android.netmusic.search;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.task.ResourceTask;

/**
 * How the results of a network search get used, outside the search page.
 */
public class SearchStatistics {

    private static final SearchStatistics INSTANCE = new SearchStatistics();

    public static SearchStatistics getInstance() {
        return INSTANCE;
    }

    /**
     * A favourite made after a network search uses its results, as the first play of one does
     * (SearchResultAdapter.reportPlayEvent): the search's first-use flag is taken.
     */
    public void onFavorite() {
        if (ResourceTask.firstNetSearchUse) {
            ResourceTask.firstNetSearchUse = false;
            if (DebugLog.isDebug) {
                DebugLog.log("devtag", "favorite after a network search");
            }
        }
    }
}

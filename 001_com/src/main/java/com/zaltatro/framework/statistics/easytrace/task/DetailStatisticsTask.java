package com.zaltatro.framework.statistics.easytrace.task;

import android.text.TextUtils;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

/**
 * The trace of something done on a detail page (a rank, a radio channel, a tag, a topic): the
 * event with the item's name as svar1 and the page's path as source.
 */
public class DetailStatisticsTask extends EasyTraceTask {

    public DetailStatisticsTask(String name, String sourcePath, TraceEvent item) {
        super(item);
        this.svar1 = name;
        this.source = sourcePath;
    }

    /** A rank was opened from the discovery page at path. */
    public static void traceRankClick(String rankName, String path) {
        BackgroundServiceUtil.trackTask(new DetailStatisticsTask(rankName, path, EasyTraceIds.RANK_SONG_PAGE));
    }

    /** A rank's songs were played from the rank list at source. */
    public static void traceRankPlay(String rankName, String source) {
        BackgroundServiceUtil.trackTask(new DetailStatisticsTask(rankName, source, EasyTraceIds.RANK_PLAY_ALL));
    }

    /** A topic (theme playlist) was opened from the discovery page at path. */
    public static void traceTopicClick(String topicName, String path) {
        BackgroundServiceUtil.trackTask(new DetailStatisticsTask(topicName, path, EasyTraceIds.THEME_PLAYLIST_CLICK));
    }

    /** A tag of the recommended row of the category page was opened. */
    public static void traceRecommendTag(String tagTitle) {
        BackgroundServiceUtil.trackTask(new DetailStatisticsTask(tagTitle, "分类/推荐位", EasyTraceIds.TAG_CLICK));
    }

    /** A tag of the category page's group label was opened. */
    public static void traceTag(String tagTitle, String label) {
        String source = TextUtils.isEmpty(label) ? "分类" : "分类/" + label;
        BackgroundServiceUtil.trackTask(new DetailStatisticsTask(tagTitle, source, EasyTraceIds.TAG_CLICK));
    }
}

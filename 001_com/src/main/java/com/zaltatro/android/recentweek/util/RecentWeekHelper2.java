package com.zaltatro.android.recentweek.util;

import android.content.Context;

import com.zaltatro.common.utils.NetworkUtils;

/**
 * Static helpers of the recent-week pages: the cache key of a user's week list, whether the
 * week's data can be asked for now, and the rank label.
 */
public class RecentWeekHelper2 {

    /**
     * The RecentWeekPrefs key under which a user's recent-week songs of the day are kept: the
     * parser writes it and ViperRecommRepo reads it back.
     */
    public static String buildKey(long userId) {
        return "recent_week_songs_" + userId;
    }

    /**
     * The week's data comes from the server, so it can be asked for only while the network is
     * usable. With showTip the user is told why not (no network toast or offline dialog), so the
     * context must then be an activity.
     */
    public static boolean isAvailable(Context context, boolean showTip) {
        return showTip ? NetworkUtils.ensureNetworkAvailable(context) : NetworkUtils.isNetworkReady(context);
    }

    /** The listen-rank label: "第N名" for a rank, "暂无排名" while the user has none. */
    public static String getRankText(int rank) {
        return rank > 0 ? "第" + rank + "名" : "暂无排名";
    }
}

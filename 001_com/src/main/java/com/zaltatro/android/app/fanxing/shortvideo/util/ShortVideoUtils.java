/*
 * Formats play counts, computes the difference between two date strings, and builds EasyTrace
 * tasks for play, share and list events that go to BackgroundServiceUtil.trackTask. The methods
 * are static and share no state.
 */
package com.zaltatro.android.app.fanxing.shortvideo.util;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 短视频相关工具
 */
public class ShortVideoUtils {
    /**
     * 格式化观看量
     */
    public static String formatCount(long num) {
        Context context = KGApplication.getContext();
        // Negative counts give an empty string, and counts under 10000 come back as plain digits.
        if (num < 0) return "";

        if (num >= 100000000) {
            // Rounds to tenths of the kg_kan_short_video_count_100_million unit: 123,456,789 / 1E7
            // = 12.35, which rounds to 12 and gives 1.2.
            double result = (Math.round(num / 1E7) / 10.0);
            return result + context.getString(R.string.kg_kan_short_video_count_100_million);
        }

        if (num >= 10000) {
            // Rounds to tenths of the ten-thousand unit: 15,500 / 1000.0 = 15.5, which rounds to
            // 16 and gives 1.6. Just below 1E8 the rounding can reach 10000.0, as with 99,999,999.
            double result = (Math.round(num / 1000.0) / 10.0);
            if (result < 10000) {
                return result + context.getString(R.string.kg_kan_short_video_count_10_thousnad);
            } else {
                // That rounded-up case is shown in the larger unit instead: floor(10000.0 / 1000)
                // / 10 = 1.0.
                result = (Math.floor(result / 1000) / 10);
                return result + context.getString(R.string.kg_kan_short_video_count_100_million);
            }
        }

        return String.valueOf(num);
    }

    /**
     * 时间差，日期格式为 yyyy-MM-dd HH:mm:ss
     */
    public static long timeDiff(String fromDate, String toDate) {
        long from = 0;
        long to = 0;
        // The result is to minus from, in milliseconds. A new formatter is made per call because
        // SimpleDateFormat instances must not be shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            from = sdf.parse(fromDate).getTime();
            to = sdf.parse(toDate).getTime();
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed, and any value not yet parsed stays 0
            // in the subtraction.
            e.printStackTrace();
        }
        return to - from;
    }

    public static void reportPlay(long userId, String source, boolean isImmersive) {
        // Each report method builds one task holding the user id as text and the given source,
        // then passes it to trackTask.
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.SHORT_VIDEO_PLAY, "");
        task.setSar("" + userId);
        task.setSource(source);
        task.setFs(isImmersive ? "" : "");
        BackgroundServiceUtil.trackTask(task);
    }

    public static void reportShare(long userId, String source, String shortVideoId) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.SHORT_VIDEO_SHARE, "");
        task.setSar("" + userId);
        task.setSource(source);
        task.setSh(shortVideoId);
        BackgroundServiceUtil.trackTask(task);
    }

    public static void reportEvent(long userId, String source) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.SHORT_VIDEO_EVENT, "");
        task.setSar("" + userId);
        task.setSource(source);
        BackgroundServiceUtil.trackTask(task);
    }
}

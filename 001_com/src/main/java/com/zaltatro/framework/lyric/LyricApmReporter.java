package com.zaltatro.framework.lyric;

import com.zaltatro.common.apm.auto.ApmForegroundModel;

/**
 * 歌词加载的性能上报: 从 setStartTime 给出的时间(SystemClock.elapsedRealtime)计时到 report,
 * 带上成功与否和失败原因(te/fs/position, 即 LyricTag 的 value/key/level)。
 */
public class LyricApmReporter {

    static final String EVENT = "lyric_load";

    private static long startTime;

    public static synchronized void setStartTime(long time) {
        startTime = time;
    }

    public static synchronized void report(LyricDownloaderApm.LyricApm apm) {
        if (apm == null) {
            return;
        }
        ApmForegroundModel model = ApmForegroundModel.getInstance();
        model.beginAt(EVENT, startTime);
        model.addBusinessParam(EVENT, "state", apm.success ? "1" : "0");
        if (!apm.success) {
            model.addBusinessParam(EVENT, "te", String.valueOf(apm.value));
            model.addBusinessParam(EVENT, "fs", String.valueOf(apm.key));
            model.addBusinessParam(EVENT, "position", String.valueOf(apm.level));
        }
        model.addBusinessParam(EVENT, "para", String.valueOf(apm.sourceType));
        model.addBusinessParam(EVENT, "hash", String.valueOf(apm.hash));
        model.addBusinessParam(EVENT, "lyric_id", String.valueOf(apm.lyricId));
        model.addBusinessParam(EVENT, "song_name", String.valueOf(apm.songName));
        model.finish(EVENT);
    }
}

package com.zaltatro.android.audioidentify.stat;

import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.framework.lyric.entiy.LyricNetInfo;

/**
 * Performance report of loading the lyric of the first recognised song: timed from start to
 * report, with whether it loaded, the recognition mode ("0" fingerprint, "1" humming) and the song's
 * hash.
 */
public class LyricLoadStat {

    static final String EVENT = "identify_lyric_load";

    public static void start() {
        ApmForegroundModel.getInstance().begin(EVENT);
    }

    public static void report(boolean success, LyricNetInfo netInfo, String mode, String hash) {
        ApmForegroundModel apm = ApmForegroundModel.getInstance();
        apm.addBusinessParam(EVENT, "state", success ? "1" : "0");
        apm.addBusinessParam(EVENT, "para", mode);
        apm.addBusinessParam(EVENT, "hash", hash);
        apm.finish(EVENT);
    }
}

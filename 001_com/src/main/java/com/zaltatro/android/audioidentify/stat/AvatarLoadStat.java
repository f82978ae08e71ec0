package com.zaltatro.android.audioidentify.stat;

import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * Performance report of loading the singer picture of the first recognised song: timed from start
 * to report, with whether it loaded, the request's error when it did not, the recognition mode
 * and the song's hash.
 */
public class AvatarLoadStat {

    static final String EVENT = "identify_avatar_load";

    public static void start() {
        ApmForegroundModel.getInstance().begin(EVENT);
    }

    public static void report(boolean success, NetTaskInfo netInfo, String mode, String hash) {
        ApmForegroundModel apm = ApmForegroundModel.getInstance();
        apm.addBusinessParam(EVENT, "state", success ? "1" : "0");
        if (!success && netInfo != null) {
            apm.addBusinessParam(EVENT, "te", netInfo.getCode());
            apm.addBusinessParam(EVENT, "position", "01");
            apm.addBusinessParam(EVENT, "fs", netInfo.getDetail());
        }
        apm.addBusinessParam(EVENT, "para", mode);
        apm.addBusinessParam(EVENT, "hash", hash);
        apm.finish(EVENT);
    }
}

package com.zaltatro.android.audioidentify.stat;

import com.zaltatro.common.apm.auto.ApmForegroundModel;

/**
 * Performance report of opening the song recognition page, with the recognition mode it opened in.
 */
public class IdentifyEnterStat {

    static final String EVENT = "identify_enter";

    public static void report(String mode) {
        ApmForegroundModel apm = ApmForegroundModel.getInstance();
        apm.begin(EVENT);
        apm.addBusinessParam(EVENT, "para", mode);
        apm.finish(EVENT);
    }
}

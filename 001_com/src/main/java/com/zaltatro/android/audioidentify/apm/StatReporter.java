/*
 * Begins an ApmForegroundModel measurement under one fixed event key when identification is
 * reported.
 */
package com.zaltatro.android.audioidentify.apm;

import com.zaltatro.common.apm.auto.ApmForegroundModel;

public class StatReporter {
    public static void reportIdentifyEvent() {
        ApmForegroundModel.getInstance().begin("41028");
    }
}

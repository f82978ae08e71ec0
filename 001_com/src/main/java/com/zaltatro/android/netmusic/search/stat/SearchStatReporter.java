/*
 * Reports the outcome of one search under the fixed code "41037". reportOpen begins the record,
 * and reportState adds state, te, fs and position from a ChannelState before finishing it.
 */
package com.zaltatro.android.netmusic.search.stat;

import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.framework.netmusic.search.result.ChannelState;

public class SearchStatReporter {

    public static void reportOpen() {
        ApmForegroundModel.getInstance().begin("41037");
    }

    public static void reportState(ChannelState state) {
        // A null state adds nothing and does not finish the record.
        if (state == null)
            return;

        // Exception or error takes precedence over status, so an errored state whose status is 1
        // still reports state 0.
        if (state.hasException() || state.hasError()) {
            ApmForegroundModel.getInstance().addBusinessParam("41037", "state", String.valueOf(0));
            if (state.getNetInfo() != null) {
                ApmForegroundModel.getInstance().addBusinessParam("41037", "te", state.getNetInfo().getCode());
                ApmForegroundModel.getInstance().addBusinessParam("41037", "fs", state.getNetInfo().getDetail());
            }
            ApmForegroundModel.getInstance().addBusinessParam("41037", "position", "01");
            ApmForegroundModel.getInstance().finish("41037");
        } else if (state.getStatus() == 0) {
            ApmForegroundModel.getInstance().addBusinessParam("41037", "state", String.valueOf(0));
            if (state.getNetInfo() != null) {
                ApmForegroundModel.getInstance().addBusinessParam("41037", "te", state.getNetInfo().getCode());
            }
            ApmForegroundModel.getInstance().addBusinessParam("41037", "position", "01");
            if (state.getNetInfo() != null) {
                ApmForegroundModel.getInstance().addBusinessParam("41037", "fs", state.getNetInfo().getDetail());
            }
            ApmForegroundModel.getInstance().finish("41037");

        }
        else if (state.getStatus() == 1) {
            // Status 1 counts as a success only with a non-empty data array; null or empty data
            // reports te E5 and state 0.
            if (state.getData() == null || state.getData().length == 0) {
                //没有返回结果
                ApmForegroundModel.getInstance().addBusinessParam("41037", "te", "E5");
                if (state.getNetInfo() != null) {
                    ApmForegroundModel.getInstance().addBusinessParam("41037", "fs", state.getNetInfo().getDetail());
                }

                ApmForegroundModel.getInstance().addBusinessParam("41037", "position", "01");
                ApmForegroundModel.getInstance().addBusinessParam("41037", "state", String.valueOf(0));
            } else {
                //正常搜索返回结果
                ApmForegroundModel.getInstance().addBusinessParam("41037", "state", String.valueOf(1));
            }
            ApmForegroundModel.getInstance().finish("41037");
        }
    }
}

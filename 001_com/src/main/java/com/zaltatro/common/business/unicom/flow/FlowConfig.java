package com.zaltatro.common.business.unicom.flow;

import com.zaltatro.common.business.unicom.UnicomSettings;

/** Whether the carrier data-flow service (the Unicom monthly package) is offered in the menus. */
public class FlowConfig {

    /** On once the app has enabled the Unicom service (UnicomSettings "unicom_enabled"). */
    public static boolean isFlowEnabled() {
        return UnicomSettings.getInstance().isUnicomEnabled();
    }
}

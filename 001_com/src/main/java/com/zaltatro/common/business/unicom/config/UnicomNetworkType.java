package com.zaltatro.common.business.unicom.config;

import com.zaltatro.common.business.unicom.UnicomSettings;

/**
 * The carrier type of the bound line, as the carrier's server last gave it (UnicomSettings);
 * 0 when none was given.
 */
public class UnicomNetworkType {

    public static int getType() {
        return UnicomSettings.getInstance().getCarrierType();
    }
}

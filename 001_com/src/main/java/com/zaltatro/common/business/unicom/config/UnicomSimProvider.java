package com.zaltatro.common.business.unicom.config;

import com.zaltatro.common.business.unicom.UnicomSettings;

/**
 * The device's SIM slots as SimInfoManager last stored them ("imsi_0" and "imsi_1" through
 * PeriodUtils.saveString), "" for an empty slot.
 */
public class UnicomSimProvider {

    public static String getPrimarySim() {
        return UnicomSettings.getInstance().getString("imsi_0", "");
    }

    public static String getSecondarySim() {
        return UnicomSettings.getInstance().getString("imsi_1", "");
    }
}

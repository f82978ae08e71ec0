package com.zaltatro.common.business.unicom.config;

import android.text.TextUtils;

import com.zaltatro.common.business.chinanet.entity.ChinaNetMonthlyResult;
import com.zaltatro.common.business.chinanet.prefs.ChinaNetProxyPreferences;

/**
 * Keeps the monthly music plan state that a page reports for a SIM card, under the keys that
 * ChinaNetProxyPreferences reads (the available SIM and phone, the plan's state).
 */
public class UnicomMonthlyHelper {

    /**
     * Stores the plan state of the result; when available is true the SIM and its phone number
     * become the available ones.
     */
    public static void saveMonthlyResult(String simNum, ChinaNetMonthlyResult result, boolean available) {
        if (result == null) {
            return;
        }
        ChinaNetProxyPreferences prefs = ChinaNetProxyPreferences.getInstance();
        if (available) {
            if (!TextUtils.isEmpty(simNum)) {
                prefs.setAvailableSim(simNum);
            }
            if (!TextUtils.isEmpty(result.getCallNumber())) {
                prefs.setAvailablePhone(result.getCallNumber());
            }
        }
        if (!TextUtils.isEmpty(result.getStat())) {
            prefs.setSubChinaNetStatus(result.getStat());
        }
    }
}

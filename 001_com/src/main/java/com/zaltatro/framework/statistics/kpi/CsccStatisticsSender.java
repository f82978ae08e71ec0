/*
 * Wraps a filled parameter map in a CsccEntity and hands it to StatisticsDispatcher. Charge stats
 * use id 31000 and order stats use id 30030.
 */
package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;

public class CsccStatisticsSender {
    /**
     * Send the charge statistics.
     */
    public static void sendChargeStat(ChargeStatParams param) {
        // fillParams must run before getParams, because the map starts empty.
        param.fillParams();
        HashMap<String, Object> params = param.getParams();
        CsccEntity entity = new CsccEntity(31000, null, params, false);
        StatisticsDispatcher.sendEntity(entity, false);
    }

    public static void sendOrderStat(FunnelStatTask param) {
        // Calling prepare here fills the map that getParams returns next.
        param.prepare();
        HashMap<String, Object> params = param.getParams();
        CsccEntity entity = new CsccEntity(30030, null, params, false);
        StatisticsDispatcher.sendEntity(entity, false);
    }
}

package com.zaltatro.common.business.unicom.config;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.utils.DisplayUtils;

/** The carrier of the device's SIM, from its IMSI. */
public class SimCarrierHelper {

    private static volatile SimCarrierHelper instance;

    private final Context context;

    private SimCarrierHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SimCarrierHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SimCarrierHelper.class) {
                if (instance == null) {
                    instance = new SimCarrierHelper(context);
                }
            }
        }
        return instance;
    }

    /** 0 no or unknown SIM, 1 China Mobile, 2 China Unicom, 3 China Telecom. */
    public int getOperatorType() {
        String imsi = DisplayUtils.getImsi(context);
        if (TextUtils.isEmpty(imsi)) {
            return 0;
        }
        if (PeriodUtils.isUnicomSim(imsi)) {
            return 2;
        }
        if (PeriodUtils.isChinaNetSim(imsi)) {
            return 3;
        }
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004") || imsi.startsWith("46007")) {
            return 1;
        }
        return 0;
    }
}

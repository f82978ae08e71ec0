/*
 * True unless DeviceInfoMonitor reports exactly the one hard-coded model string; a null model also
 * yields true.
 */
package com.zaltatro.common.skinpro.utils;

import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

public class DeviceUtils {
    public static boolean isNotOppoR9km(){
        return !"OPPO R9km".equals(DeviceInfoMonitor.getModel());
    }
}

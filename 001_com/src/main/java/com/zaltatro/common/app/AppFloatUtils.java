package com.zaltatro.common.app;

import com.zaltatro.common.utils.DisplayUtils;

public class AppFloatUtils {
    /**
     * Only forwards to DisplayUtils.isHitPercent and adds no logic of its own.
     */
    public static boolean checkFloat(float num) {
        return DisplayUtils.isHitPercent(num);
    }
}

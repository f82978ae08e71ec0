/*
 * Turns a server shieldType into a stored hide count for the game or the market module in
 * SettingPreferences. Type 0 resets the count to 0, type 1 sets it to 3, type 2 adds one to the
 * stored value, and any other type changes nothing.
 */
package com.zaltatro.android.app.gamehide;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

/**
 * 功能：游戏市场隐藏次数控制
 */
public class HideCountSetter {
    public static void applyShieldType(int shieldType, String market) {
        switch (shieldType) {
            case 0:
                updateModuleCount(market, 0, false);
                break;
            case 1:
                updateModuleCount(market, 3, false);
                break;
            case 2:
                updateModuleCount(market, -1, true);
                break;
        }
    }

    /**
     * 更新隐藏的次数
     *
     * @param moduleName         模块名，MODULE_GAME或MODULE_MARKET
     * @param referenceCount     不累积时直接设置的次数
     * @param accumulateFromPrev 是否在已有次数上加1
     */
    private static void updateModuleCount(String moduleName, int referenceCount, boolean accumulateFromPrev) {
        // Unknown module names change nothing, and a null name throws NullPointerException from
        // equals. Example: a stored game count of 3 with type 2 becomes 4, which the hide checker
        // treats as enough to show the game.
        if (moduleName.equals("MODULE_GAME")) {
            int count = accumulateFromPrev ? SettingPreferences.getInstance().getHideItemForGame() + 1 : referenceCount;
            if (DebugLog.isDebug) {
                DebugLog.debug("market_hide", "MODULE_GAME set num: " + count);
            }
            SettingPreferences.getInstance().setHideItemForGame(count);
        } else if (moduleName.equals("MODULE_MARKET")) {
            int count = accumulateFromPrev ? SettingPreferences.getInstance().getHideItemForMarket() + 1 : referenceCount;
            if (DebugLog.isDebug) {
                DebugLog.debug("market_hide", "MODULE_MARKET set num: " + count);
            }
            SettingPreferences.getInstance().setHideItemForMarket(count);
        }
    }
}

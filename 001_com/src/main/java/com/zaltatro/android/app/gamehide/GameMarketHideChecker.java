/*
 * Decides on a background thread whether the game entry should be requested and stores the result
 * under key 69 in VariableStore. When the game switch is on but the package is marked as
 * no-game-recommend, it fires the hide-market request and still allows the game once the stored
 * hide count exceeds 3.
 */
package com.zaltatro.android.app.gamehide;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

/**
 * 功能：游戏市场是否显示检测器
 */
public class GameMarketHideChecker {
    public static void hideGameMarketIfNeeded() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean needRequestGame = NavigationUtils.isXinshengGameOn();
                if (needRequestGame) {
                    needRequestGame = !KGSystemUtil.isNoGameRecommendPackage(KGApplication.getContext());   //是否允许GAME的显示
                    if (!needRequestGame) {
                        // The count is read before the asynchronous request finishes, so it
                        // reflects earlier responses; a count of 3 keeps the game hidden, a count
                        // of 4 shows it.
                        int numOfShow = SettingPreferences.getInstance().getHideItemForGame();   // 游戏市场隐藏次数
                        MarketHideRequester.getInstance().requestHideMarket();
                        if (numOfShow > 3) {
                            needRequestGame = true;
                        }
                    }
                }
                VariableStore.getInstance().putBoolean(69, needRequestGame);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }
}

package com.zaltatro.common.business.config;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;

/** The server's switches for the carrier businesses the app offers. */
public class BusinessGate {

    /** Whether the King card data plan is offered, as the king_card switch says. */
    public static boolean isShowKing() {
        return ConfigManager2.getInstance().getBoolean(AppConfigKeys.LISTEN_SWITCHPARAM_KING_CARD);
    }
}

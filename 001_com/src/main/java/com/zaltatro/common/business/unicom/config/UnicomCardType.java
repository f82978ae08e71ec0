package com.zaltatro.common.business.unicom.config;

import android.text.TextUtils;

import com.zaltatro.common.business.kingcard.KingCardPreferences;
import com.zaltatro.common.business.unicom.UnicomSettings;

/** Which carrier free-flow product a SIM holds. */
public class UnicomCardType {

    /**
     * The SIM holds the unicom monthly traffic package: subscribed (1), unsubscribed but valid to
     * the month end (4) or on trial (6).
     */
    public static boolean isMonthlyCard(String sim) {
        if (TextUtils.isEmpty(sim)) {
            return false;
        }
        UnicomSettings settings = UnicomSettings.getInstance();
        int status = settings.getSubStatus();
        return sim.equalsIgnoreCase(settings.getAvailableSim()) && (status == 1 || status == 4 || status == 6);
    }

    /** The SIM is the active king card, the day-rate card. */
    public static boolean isDailyCard(String sim) {
        if (TextUtils.isEmpty(sim)) {
            return false;
        }
        KingCardPreferences preferences = KingCardPreferences.getInstance();
        return preferences.getKingCardStatus() == 1 && sim.equalsIgnoreCase(preferences.getKingCardSim());
    }
}

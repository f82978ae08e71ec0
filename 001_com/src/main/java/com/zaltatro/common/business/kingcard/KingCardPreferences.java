package com.zaltatro.common.business.kingcard;

import com.zaltatro.common.business.chinanet.prefs.TrafficStatsStore;
import com.zaltatro.common.preferences.BasePreferences;

/**
 * Single shared store, in the file "kingcard_preferences", for the king card: the SIM last
 * checked, its status (1 an active king card) and the product and state the carrier gave it. It
 * also keeps the king card's day, month and total traffic counters, which TrafficRecorder fills.
 */
public class KingCardPreferences extends BasePreferences implements TrafficStatsStore {

    private static volatile KingCardPreferences instance = null;

    private KingCardPreferences(String preferencesName) {
        super(preferencesName);
    }

    public static synchronized KingCardPreferences getInstance() {
        if (instance == null) {
            instance = new KingCardPreferences("kingcard_preferences");
        }
        return instance;
    }

    public String getKingCardSim() {
        return getString("king_card_sim", "");
    }

    public void setKingCardSim(String sim) {
        putString("king_card_sim", sim);
    }

    public int getKingCardStatus() {
        return getInt("king_card_status", 0);
    }

    public void setKingCardStatus(int status) {
        putInt("king_card_status", status);
    }

    /** The king card's product id. */
    public void setCardInfo(String productId) {
        putString("product_id", productId);
    }

    /** The king card's state tag. */
    public void setCardExtraInfo(String stateTag) {
        putString("state_tag", stateTag);
    }

    public void setPhoneNumber(String phoneNumber) {
        putString("phone_number", phoneNumber);
    }

    public String getProductId() {
        return getString("product_id", "");
    }

    public String getStateTag() {
        return getString("state_tag", "");
    }

    /** The traffic baseline: the cumulative byte count at the last sync. */
    public void setTempTraffic(long traffic) {
        putLong("temp_traffic", traffic);
    }

    @Override
    public long getTempTraffic() {
        return getLong("temp_traffic", 0L);
    }

    /** Start of the day the day counter belongs to. */
    @Override
    public long getStartTime() {
        return getLong("curren_time", 0L);
    }

    /** King card traffic counted today. */
    @Override
    public long getCurrentTraffic() {
        return getLong("current_cumulative_traffic", 0L);
    }

    /** King card traffic counted this month. */
    @Override
    public long getMonthTraffic() {
        return getLong("month_cumulative_traffic", 0L);
    }

    @Override
    public long getTotalTraffic() {
        return getLong("total_cumulative_traffic", 0L);
    }

    /** Start of the month the month counter belongs to. */
    @Override
    public long getMonthTime() {
        return getLong("month_time", 0L);
    }
}

package com.zaltatro.common.business.unicom;

import com.zaltatro.common.preferences.BasePreferences;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Single shared store, in the file "unicom_settings", for the unicom free-flow proxy: the SIM and
 * number that hold it, its subscription and proxy status, the period and traffic counters that
 * UnicomProxyHelper writes, and the tokens the carrier requests hand back.
 */
public class UnicomSettings extends BasePreferences {

    private static volatile UnicomSettings instance = null;

    private UnicomSettings(String preferencesName) {
        super(preferencesName);
    }

    public static synchronized UnicomSettings getInstance() {
        if (instance == null) {
            instance = new UnicomSettings("unicom_settings");
        }
        return instance;
    }

    /** The SIM in the device now (its IMSI), "" when it cannot be read. */
    public String getCurrentSim() {
        return DisplayUtils.getImsi(mContext);
    }

    /** The SIM that the stored proxy state belongs to. */
    public String getAvailableSim() {
        return getString("current_available_sim", "");
    }

    public void setAvailableSim(String sim) {
        putString("current_available_sim", sim);
    }

    /** The phone number of the SIM that holds the proxy. */
    public String getPhoneNumber() {
        return getString("current_available_phone", "");
    }

    public void setPhoneNumber(String phone) {
        putString("current_available_phone", phone);
    }

    /** 1 subscribed, 2 unavailable, 4 unsubscribed but valid to the month end, 6 trial, 7 trial cancelled. */
    public int getSubStatus() {
        return getInt("sub_status", 0);
    }

    public void setSubStatus(int status) {
        putInt("sub_status", status);
    }

    /** 1 when traffic may go through the proxy, 2 when it may not. */
    public int getProxyStatus() {
        return getInt("proxy_status", 0);
    }

    public void setProxyStatus(int status) {
        putInt("proxy_status", status);
    }

    public long getSubTime() {
        return getLong("sub_time", 0L);
    }

    /** When the user unsubscribed (or ended the trial); the service runs to the end of that month. */
    public long getUnsubTime() {
        return getLong("unsub_time", 0L);
    }

    /** Start of the window in which the traffic reminder dialogs may show. */
    public long getStartTime() {
        return getLong("traffic_check_notification_time_start", 0L);
    }

    /** Mobile traffic counted while the proxy was off. */
    public long getGprsTraffic() {
        return getLong("off_mobile_current_traffic", 0L);
    }

    /** Whether the free-flow entry of the settings screen was ever opened (its "new" mark goes). */
    public boolean isEntryClicked() {
        return getBoolean("setting_entry_clicked", false);
    }

    public void setEntryClicked(boolean clicked) {
        putBoolean("setting_entry_clicked", clicked);
    }

    public boolean isShow15MDialog() {
        return getBoolean("show_15m_dialog", false);
    }

    public boolean isShow30MDialog() {
        return getBoolean("show_30m_dialog", false);
    }

    public void setShow30MDialog(boolean shown) {
        putBoolean("show_30m_dialog", shown);
    }

    /** The number token the free-flow page hands back, sent again as the page's token. */
    public String getMoonNumber() {
        return getString("moon_number", "");
    }

    public void setMoonNumber(String moonNumber) {
        putString("moon_number", moonNumber);
    }

    public void setAccessToken(String token) {
        putString("access_token", token);
    }

    /**
     * The access token that the carrier hands back once a number is bound by its SMS code; the
     * orders need it. "" before one was given.
     */
    public String getBindInfo() {
        return getString("access_token", "");
    }

    public void setCallNumber(String callNumber) {
        putString("call_number", callNumber);
    }

    /** The carrier type of the bound line as the carrier's server last gave it; 0 when none was. */
    public int getCarrierType() {
        return getInt("carrier_type", 0);
    }

    /** The SIM type of the bound line as the carrier's server last gave it; 0 when none was. */
    public int getSimType() {
        return getInt("sim_type", 0);
    }

    public void setUnicomEnabled(boolean enabled) {
        putBoolean("unicom_enabled", enabled);
    }

    public boolean isUnicomEnabled() {
        return getBoolean("unicom_enabled", false);
    }

    public void setTelecomEnabled(boolean enabled) {
        putBoolean("telecom_enabled", enabled);
    }

    public boolean isKingCardActivated() {
        return getBoolean("king_card_activated", false);
    }

    public void setKingCardActivated(boolean activated) {
        putBoolean("king_card_activated", activated);
    }

    /** File name of the cached banner image under the unicom banner folder. */
    public String getBannerName() {
        return getString("banner_name", "");
    }

    public void setBannerName(String name) {
        putString("banner_name", name);
    }

    /**
     * The traffic baseline: the cumulative byte count at the last sync. UnicomTrafficStats adds
     * only what the count has moved past it.
     */
    public void setTempTraffic(long traffic) {
        putLong("temp_traffic", traffic);
    }

    /** Proxy traffic counted today (the day that started at "curren_time"). */
    public long getDayTraffic() {
        return getLong("current_cumulative_traffic", 0L);
    }

    /** Proxy traffic counted this month (the month that started at "month_time"). */
    public long getMonthTraffic() {
        return getLong("month_cumulative_traffic", 0L);
    }

    /** Proxy traffic counted since the first sync; no period restarts it. */
    public long getTotalTraffic() {
        return getLong("total_cumulative_traffic", 0L);
    }

    /** Start of the month counter's period, stamped with the proxy state. */
    public long getMonthStart() {
        return getLong("month_time", 0L);
    }

    /** Start of the total counter; 0 when nothing stamped it. */
    public long getTotalStart() {
        return getLong("total_time", 0L);
    }

    /** Traffic of an activity (campaign) period that is not saved money; 0 when none is stored. */
    public long getActiveTotalTraffic() {
        return getLong("active_total_traffic", 0L);
    }

    public long getActiveMonthTraffic() {
        return getLong("active_month_traffic", 0L);
    }

    /** Start of the activity period; 0 when none is stored. */
    public long getActiveTotalStart() {
        return getLong("active_total_time", 0L);
    }

    public long getActiveMonthStart() {
        return getLong("active_month_time", 0L);
    }
}

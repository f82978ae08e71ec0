/*
 * Stores young-mode settings in a preference file named "youngmode" and hands out one shared
 * instance through double-checked locking. The time-length, time-length-day, ignore-time and
 * ignore-night values are also mirrored into VariableStore under fixed integer slots, and their
 * setters and clearers update both stores together. The cloud password, its remaining time, set
 * time, fetch flag and tip time live only in the preferences.
 */
package com.zaltatro.common.youngmode;

import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.preferences.BasePreferences;
import com.zaltatro.common.utils.DateFormatUtils;

import java.util.Date;

public class YoungModePreferences extends BasePreferences {
    /**
     * volatile makes the double-checked lock publish a fully constructed instance to other
     * threads.
     */
    private static volatile YoungModePreferences instance;

    protected YoungModePreferences(String s) {
        super(s);
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two racing
     * threads from each creating one.
     */
    public static YoungModePreferences getInstance() {
        if (instance == null) {
            synchronized (YoungModePreferences.class) {
                if (instance == null) {
                    instance = new YoungModePreferences("youngmode");
                }
            }
        }
        return instance;
    }

    public long getTimeLength() {
        // Reads 1 when the key was never stored.
        return getLong("young_mode_time_length", 1L);
    }

    public String getTimeLengthDay() {
        // When nothing is stored this returns today's date as "yyyy-MM-dd", so an unset day reads
        // as today.
        return getString("young_mode_time_length_day", DateFormatUtils.format(new Date(), "yyyy-MM-dd"));
    }

    public void setTimeLengthDay(String day) {
        putString("young_mode_time_length_day", day);
        VariableStore.getInstance().putString(154, day);
    }

    public void saveTipsDialogTime() {
        putString("show_tips_dialog_time", DateFormatUtils.format(new Date(), "yyyy-MM-dd"));
    }

    public void setTimeLength(long d) {
        putLong("young_mode_time_length", d);
        VariableStore.getInstance().putLong(152, d);
    }

    public void clearTimeLength() {
        // The value is set to 0 instead of removed, so getTimeLength then returns 0, not the
        // default of 1.
        putLong("young_mode_time_length", 0L);
        VariableStore.getInstance().putLong(152, 0L);
    }

    public void clearTimeLengthDay() {
        putString("young_mode_time_length_day", "");
        VariableStore.getInstance().putString(154, "");
    }

    /**
     * Resets only the four mirrored values; the cloud password fields, fetch flag and tip time
     * stay as they are.
     */
    public void clearAll() {
        clearTimeLength();
        clearIgnoreNight();
        clearIgnoreTime();
        clearTimeLengthDay();
    }

    public void setIgnoreTime(long d) {
        VariableStore.getInstance().putLong(153, d);
        putLong("young_mode_ignore_time", d);
    }

    public void clearIgnoreTime() {
        // The ignore keys are removed from preferences, while their mirror slot is set to 0.
        remove("young_mode_ignore_time");
        VariableStore.getInstance().putLong(153, 0L);
    }

    public void setIgnoreNight(long d) {
        VariableStore.getInstance().putLong(151, d);
        putLong("young_mode_ignore_night", d);
    }

    public void clearIgnoreNight() {
        remove("young_mode_ignore_night");
        VariableStore.getInstance().putLong(151, 0L);
    }

    public void savePasswordDueTime() {
        // This stores epoch milliseconds, unlike the day values, which are "yyyy-MM-dd" strings.
        putLong("show_pwdisdue_time", System.currentTimeMillis());
    }

    public float getCloudPasswordRemainTime() {
        // Returns -2.0f when never stored, the same value the password dialog saves when the cloud
        // reports the mode off.
        return getFloat("key_cloud_password_overdue_remain_time", -2.0f);
    }

    public void setCloudPasswordRemainTime(float remainTime) {
        putFloat("key_cloud_password_overdue_remain_time", remainTime);
    }

    public long getCloudPasswordSetTime() {
        // Returns -1 when no set time was ever stored.
        return getLong("key_cloud_password_overdue_set_time", -1L);
    }

    public void setCloudPasswordSetTime(long currentTime) {
        putLong("key_cloud_password_overdue_set_time", currentTime);
    }

    public String getParentalPasswordCloud() {
        return getString("parental_pattern_pwd_cloud", "");
    }

    public void setParentalPasswordCloud(String pwd) {
        putString("parental_pattern_pwd_cloud", pwd);
    }

    public boolean isCloudPasswordGot() {
        // Stays false until a cloud status response has been handled.
        return getBoolean("key_cloud_password_get_success", false);
    }

    public void setCloudPasswordGot(boolean got) {
        putBoolean("key_cloud_password_get_success", got);
    }

    public long getYoungModeTipTime() {
        return getLong("key_show_young_mode_tip_time", -1L);
    }

    public void setYoungModeTipTime(long time) {
        putLong("key_show_young_mode_tip_time", time);
    }
}

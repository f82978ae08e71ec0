/*
 * Stores per-user Personal FM state in preferences and maps source and play-mode flags to display
 * labels. Every stored key is a fixed prefix joined with UserVipHelper.getLoginUserId(), so each
 * read and write touches only the logged-in user's value. The two timestamps hold
 * System.currentTimeMillis() at save time, and the getters return 0 when nothing was saved. Source
 * ids are distinct powers of two, so callers can OR them into one bit mask, while the label
 * methods match only single values.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.content.Context;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PreferenceUtils;

public class PersonalFmPrefs {
    /**
     * Key prefixes only; the login user id is appended at each use, so two users on one device
     * keep separate values.
     */
    private static final String KEY_PERSONALFM_LAST_DATE         = "KEY_PERSONALFM_LAST_DATE";
    private static final String KEY_PERSONALFM_LAST_START_DATE   = "KEY_PERSONALFM_LAST_START_DATE";
    private static final String KEY_IS_CUS_RECOMMENT_ACTIVATE    = "KEY_IS_CUS_RECOMMENT_ACTIVATE";
    /**
     * Bit flags 1, 2, 4 and 8: a song that was both played and collected carries 1|4 = 5, which
     * getSourceLabel does not match, so it falls back to the default label.
     */
    public static final int SOURCE_ID_RECENTLY_PLAY_SONG = 1;
    public static final int SOURCE_ID_RECENTLY_DOWNLOAD = 2;
    public static final int SOURCE_ID_COLLECTION_SONG = 4;
    public static final int SOURCE_ID_CUSTOM = 8;

    /**
     * These use the same numbers 1, 2, 4 and 8 as the SOURCE_ID constants, so one int can be
     * passed to either label method.
     */
    public static final int PLAY_MODE_CUSTOM = 8;
    public static final int PLAY_MODE_FULL = 1;
    public static final int PLAY_MODE_DOWNLOAD = 2;
    private static final int PLAY_MODE_COLLECT = 4;

    /**
     * 获得最后一次操作时间
     */
    public static long getLastPlayDate(Context context) {
        // The debug branch reads the preference a second time only when logging is on; the value
        // it logs is the same one returned below.
        if(DebugLog.isEnabled())DebugLog.log("PERSONAL_LOCK_TESR", "读取操作日期:"+PreferenceUtils.getLong(context, KEY_PERSONALFM_LAST_DATE +UserVipHelper.getLoginUserId(),0));
        // Returns 0 for a user with no saved date, so any positive add time compares as newer
        // against it.
        return PreferenceUtils.getLong(context, KEY_PERSONALFM_LAST_DATE +UserVipHelper.getLoginUserId(),0);
    }

    /**
     * 保存上次操作时间为当前时间
     */
    public static void saveLastPlayDate(Context context) {

        long currentTime = System.currentTimeMillis();
        if (DebugLog.isEnabled())DebugLog.log("PERSONAL_LOCK_TESR", "保存操作日期:" + currentTime);
        PreferenceUtils.putLong(context, KEY_PERSONALFM_LAST_DATE + UserVipHelper.getLoginUserId(), currentTime);
    }

    /**
     * 是否近期(30天内)开启过
     */
    public static boolean isRecentlyStarted(Context context) {
        // 30 days is 30*24*3600*1000 = 2,592,000,000 ms, above the int maximum of 2,147,483,647,
        // so the product must be long. With no saved start date (0), the difference is the whole
        // epoch time and the result is false.
        return (System.currentTimeMillis() - getLastStartDate(context)) < 30L * 24 * 3600 * 1000L;
    }
    /**
     * 获得最后一次开启时间
     */
    public static long getLastStartDate(Context context) {
        if(DebugLog.isEnabled())DebugLog.log("PERSONAL_LOCK_TESR", "读取启动日期:"+PreferenceUtils.getLong(context, KEY_PERSONALFM_LAST_START_DATE +UserVipHelper.getLoginUserId(),0));
        // Returns 0 when no start date was ever saved for this user.
        return PreferenceUtils.getLong(context, KEY_PERSONALFM_LAST_START_DATE +UserVipHelper.getLoginUserId(),0);
    }
    /**
     * 保存上次开启时间为当前时间
     */
    public static void saveLastStartDate(Context context) {
        long currentTime = System.currentTimeMillis();
        if (DebugLog.isEnabled())DebugLog.log("PERSONAL_LOCK_TESR", "保存启动日期:" + currentTime);
        PreferenceUtils.putLong(context, KEY_PERSONALFM_LAST_START_DATE + UserVipHelper.getLoginUserId(), currentTime);
    }
    /**
     * 保存用户是否激活了推荐设置
     */
    public static void saveRecommendActivated(Context context, boolean open) {
        // The value is written before it is logged, so the log reflects a completed write call.
        PreferenceUtils.putBoolean(context, KEY_IS_CUS_RECOMMENT_ACTIVATE + UserVipHelper.getLoginUserId(), open);
        if (DebugLog.isEnabled())DebugLog.log("PERSONAL_LOCK_TESR", "保存Flag:" + open);
    }

    /**
     * 是否有激活推荐设置
     */
    public static boolean isRecommendActivated(Context context) {
        if (DebugLog.isEnabled())DebugLog.log("PERSONAL_LOCK_TESR", "读取Flag:" + PreferenceUtils.getBoolean(context, KEY_IS_CUS_RECOMMENT_ACTIVATE + UserVipHelper.getLoginUserId(), false));
        // Defaults to false for a user who never saved the flag.
        return PreferenceUtils.getBoolean(context, KEY_IS_CUS_RECOMMENT_ACTIVATE + UserVipHelper.getLoginUserId(), false);
    }

    /**
     * 把int 类型的source 转换拿到文字解释
     */
    public static String getSourceLabel(int sourceType) {
        // Any value not listed, including 0 or a combined mask such as 3, falls through to the
        // recently-played label.
        switch (sourceType) {
            case SOURCE_ID_RECENTLY_PLAY_SONG: return "最近播放";
            case SOURCE_ID_RECENTLY_DOWNLOAD: return "最近下载";
            case SOURCE_ID_COLLECTION_SONG: return "最近收藏";
            case SOURCE_ID_CUSTOM: return "自定义添加";
        }
        return "最近播放";
    }

    /**
     * 把int 类型的 source 转换拿到简短文字
     */
    public static String getPlayModeLabel(int playMode) {
        // Unmatched values fall back to the full-play label.
        switch (playMode) {
            case PLAY_MODE_COLLECT: return "收藏";
            case PLAY_MODE_CUSTOM: return "自定义";
            case PLAY_MODE_DOWNLOAD: return "下载";
            case PLAY_MODE_FULL: return "完整播放";
        }
        return "完整播放";
    }
}

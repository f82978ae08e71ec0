package com.zaltatro.android.app.login;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.kpi.PauseBufferTask;
import com.zaltatro.framework.useraccount.query.AccountInfoLoader;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * Login and network state as the screens ask for it. The signed-in user is the one the account
 * store holds (UserVipHelper); with no stored user id nobody is signed in. Network use follows
 * the offline-mode setting that BackgroundServiceUtil reads.
 * It also holds the app-wide state that screens share while the app runs: the rows picked in
 * the current edit mode, the sleep and break-in timers, and a few page and statistics flags.
 */
public class LoginManager {

    private LoginManager() {
    }

    /** The stored setting flag; "0" means the setting is off, "" when none is stored. */
    public static String getSettingFlag() {
        return CommonSettingPrefs.getInstance().getString("login_setting_flag", "");
    }

    public static boolean isLoggedIn() {
        return UserVipHelper.hasLoginUser();
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static boolean isLogined() {
        return isLoggedIn();
    }

    public static boolean isLoginValid() {
        return isLoggedIn();
    }

    public static boolean isLoginSuccessful() {
        return isLoggedIn();
    }

    public static boolean isLoggedOut() {
        return !isLoggedIn();
    }

    /** Reads the login state again from the account store. */
    public static boolean checkLoginState() {
        return isLoggedIn();
    }

    /** False in offline mode off Wi-Fi. */
    public static boolean isOnlineMode() {
        return BackgroundServiceUtil.isOnlineMode();
    }

    public static boolean isOnline() {
        return isOnlineMode();
    }

    public static boolean isNetworkAllowed() {
        return isOnlineMode();
    }

    public static boolean canUseNetwork() {
        return isOnlineMode();
    }

    public static boolean isOnlineAllowed() {
        return isOnlineMode();
    }

    public static boolean canAccessNetwork() {
        return isOnlineMode();
    }

    public static boolean isAvailable() {
        return isOnlineMode();
    }

    /** Whether files such as images may be fetched from the network. */
    public static boolean canDownload() {
        return isOnlineMode();
    }

    /** Whether statistics records may be sent: the network may be used (not offline mode off Wi-Fi). */
    public static boolean isReportEnabled() {
        return isOnlineMode();
    }

    /** Whether the login report (statistics type 7) is sent: only for a logged-in user. */
    public static boolean isLoginReportEnabled() {
        return isLoggedIn();
    }

    // Rows picked in the current edit mode, as parallel lists: the n-th position belongs to the
    // n-th id, in the order they were picked.
    private static final ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private static final ArrayList<Long> selectedIds = new ArrayList<Long>();

    private static boolean editing;
    private static int currentPage;

    private static int alarmSelectedIndex = -1;
    private static int alarmHours;
    private static int alarmMinutes;
    private static int breakInAlarmPosition = -1;
    private static long breakInAlarmRemainSeconds;

    private static boolean musicCloudVisible;
    private static boolean cloudPageAlive;
    private static boolean volumeAdjustFailed;
    private static int playLyricType;
    private static boolean startStatSending;
    private static long dayUseTime;
    private static long dauDate;
    private static boolean loginPending;
    private static boolean exitPending;

    /** Picks the row at position; a position already picked stays as it is. */
    public static synchronized void select(int position, long id) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
            selectedIds.add(id);
        }
    }

    public static synchronized void unselect(int position, long id) {
        int index = selectedPositions.indexOf(position);
        if (index >= 0) {
            selectedPositions.remove(index);
            selectedIds.remove(index);
        }
    }

    /** Picks each position with the id at the same index. */
    public static synchronized void selectAll(int[] positions, long[] ids) {
        if (positions == null || ids == null) {
            return;
        }
        for (int i = 0; i < positions.length && i < ids.length; i++) {
            select(positions[i], ids[i]);
        }
    }

    public static synchronized void clearSelection() {
        selectedPositions.clear();
        selectedIds.clear();
    }

    public static synchronized int getSelectedCount() {
        return selectedPositions.size();
    }

    public static synchronized boolean isSelectionEmpty() {
        return selectedPositions.isEmpty();
    }

    public static synchronized long[] getSelectedIds() {
        long[] ids = new long[selectedIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selectedIds.get(i);
        }
        return ids;
    }

    public static synchronized int[] getSelectedPositions() {
        int[] positions = new int[selectedPositions.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = selectedPositions.get(i);
        }
        return positions;
    }

    /** The held id list itself, for callers that edit it together with getSelectedPositionList. */
    public static ArrayList<Long> getSelectedIdList() {
        return selectedIds;
    }

    /** The held position list itself, parallel to getSelectedIdList. */
    public static ArrayList<Integer> getSelectedPositionList() {
        return selectedPositions;
    }

    public static synchronized boolean isPositionSelected(int position) {
        return selectedPositions.contains(position);
    }

    public static synchronized boolean isIdSelected(long id) {
        return selectedIds.contains(id);
    }

    public static void setEditing(boolean isEditing) {
        editing = isEditing;
    }

    /** The page now shown, by its page id (19 cloud list, 14 search, ...). */
    public static void setCurrentPage(int page) {
        currentPage = page;
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    /** Sleep timer choice: -1 off, 5 a custom time, else the index of a preset. */
    public static int getAlarmSelectedIndex() {
        return alarmSelectedIndex;
    }

    public static void setAlarmSelectedIndex(int index) {
        alarmSelectedIndex = index;
    }

    public static int getAlarmHours() {
        return alarmHours;
    }

    public static void setAlarmHours(int hours) {
        alarmHours = hours;
    }

    public static int getAlarmMinutes() {
        return alarmMinutes;
    }

    public static void setAlarmMinutes(int minutes) {
        alarmMinutes = minutes;
    }

    /** Break-in timer choice: -1 off, else the index of its time option. */
    public static int getBreakInAlarmPosition() {
        return breakInAlarmPosition;
    }

    public static void setBreakInAlarmPosition(int position) {
        breakInAlarmPosition = position;
    }

    public static long getBreakInAlarmRemainSeconds() {
        return breakInAlarmRemainSeconds;
    }

    public static void setBreakInAlarmRemainSeconds(long seconds) {
        breakInAlarmRemainSeconds = seconds;
    }

    /** Downloading songs automatically while they play is for VIP members. */
    public static boolean canAutoDownload() {
        return UserVipHelper.isVipValid();
    }

    public static void setMusicCloudVisible(boolean visible) {
        musicCloudVisible = visible;
    }

    public static void setCloudPageAlive(boolean alive) {
        cloudPageAlive = alive;
    }

    /** Set when the volume did not change although it was below the maximum. */
    public static void setVolumeAdjustFailed(boolean failed) {
        volumeAdjustFailed = failed;
    }

    public static void updatePlayLyricType(int type) {
        playLyricType = type;
    }

    public static void setStartStatSending(boolean sending) {
        startStatSending = sending;
    }

    public static void setDayUseTime(long seconds) {
        dayUseTime = seconds;
    }

    public static void updateDauDate(long date) {
        dauDate = date;
    }

    public static void setLoginPending(boolean pending) {
        loginPending = pending;
    }

    public static void setExitPending(boolean pending) {
        exitPending = pending;
    }

    // Songs played to their end since PauseBufferTask last sent the counts, and how many times
    // playback had to wait for buffering in that time.
    private static int pauseTotalCount;
    private static int pauseCacheCount;

    /** Playback resumed after waiting for buffering (KGPlayerManager's prepared step). */
    public static synchronized void refresh() {
        pauseCacheCount++;
    }

    /** A song was played to its end (KGPlayerManager's completion step). */
    public static synchronized void reset() {
        pauseTotalCount++;
    }

    /**
     * A channel (radio) song was played to its end: the counts go out with PauseBufferTask, which
     * clears them once sent.
     */
    public static void resetAll() {
        StatisticsDispatcher.dispatch(new PauseBufferTask(KGCommonApplication.getContext()));
    }

    public static synchronized int getPauseTotalCount() {
        return pauseTotalCount;
    }

    public static synchronized int getPauseCacheCount() {
        return pauseCacheCount;
    }

    public static synchronized void reportPauseCounts() {
        if (DebugLog.isEnabled) {
            DebugLog.log("StatisticsNew", "pauses=" + pauseTotalCount + " buffering=" + pauseCacheCount);
        }
    }

    public static synchronized void clearPauseCounts() {
        pauseTotalCount = 0;
        pauseCacheCount = 0;
    }

    /** The user's download history on the server changed (e.g. entries deleted): pages showing it are told. */
    public static void notifyDownloadHistoryChanged() {
        com.zaltatro.common.broadcast.BroadcastUtils.send(new android.content.Intent("com.zaltatro.viper.action.download_history_changed"));
    }

    /**
     * Set once the playback service saved its queue on exit: songs fetched after that are no
     * longer put into the queue.
     */
    public static boolean isRestricted() {
        return exitPending;
    }

    /** The VIP level the account store gives when it holds none for the user. */
    private static final int VIP_LEVEL_UNKNOWN = 65530;

    /** Whether the account store holds the user's VIP level (it is filled when the account loads). */
    public static boolean hasAccountInfo() {
        return UserVipHelper.getVipLevel() != VIP_LEVEL_UNKNOWN;
    }

    /** The status byte of an account-info reply that carries its fields. */
    private static final int ACCOUNT_INFO_OK = 144;

    /**
     * Takes the VIP level of an account-info reply into the account store, under the keys that the
     * login replies fill (23 member flag, 25 level), so hasAccountInfo holds from then on. A failed
     * reply leaves the store as it was.
     */
    public static void updateAccountInfo(AccountInfoLoader.AccountInfoResult result) {
        if (result == null || result.status != ACCOUNT_INFO_OK || result.level == null) {
            return;
        }
        int level;
        try {
            level = Integer.parseInt(result.level);
        } catch (NumberFormatException e) {
            return;
        }
        VariableStore.getInstance().putBoolean(23, level != 0 && level != 5);
        VariableStore.getInstance().putInt(25, level);
    }

    /**
     * The highest quality code the account may listen to: a VIP member any quality, everyone else
     * (and an account whose info is not held) up to QUALITY_SUPER, the last one that needs no VIP.
     */
    public static String getMaxListenQuality() {
        AudioQuality max = UserVipHelper.isVipValid() ? AudioQuality.QUALITY_DSD : AudioQuality.QUALITY_SUPER;
        return String.valueOf(max.getCode());
    }

    /**
     * The highest download quality level (1 low to 6 DSD, as DownloadQualityManager counts them)
     * the account may download without a charge: a VIP member up to DSD, everyone else up to the
     * high quality, since downloads from QUALITY_HIGHEST up are for VIP members.
     */
    public static String getMaxDownloadQuality() {
        return UserVipHelper.isVipValid() ? "6" : "2";
    }

    /**
     * Whether charged songs within the quality limit are checked with the server before they
     * download. The app holds no account setting that waives the check, so it stays on for every
     * user, VIP or not.
     */
    public static boolean isDownloadCheckEnabled() {
        return true;
    }

    /**
     * A signed-in user who is no VIP member and has not yet asked for the VIP gift (the settings
     * screen stores that request per user) can still receive the VIP service.
     */
    public static boolean canReceiveVipService() {
        if (!isLoggedIn() || UserVipHelper.isVipValid()) {
            return false;
        }
        return !CommonSettingPrefs.getInstance().getBoolean(
                UserVipHelper.getLoginUserId() + "_userhandselvip_request", false);
    }

    /** The notice shown with the button that asks for the VIP gift. */
    public static String getVipTip() {
        return KGCommonApplication.getContext().getString(R.string.com_vip_present_info);
    }
}

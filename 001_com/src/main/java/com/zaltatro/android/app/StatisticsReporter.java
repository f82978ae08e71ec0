/*
 * Sends startup statistics in one pass: play-mode usage, KPI and user tasks through
 * StatisticsDispatcher, setting traces through BackgroundServiceUtil, and a few reports limited to
 * once per day by stored dates or timestamps. report is the entry point. Between the play-mode
 * send and the rest, it initializes the download config and starts and then stops ReportTimer.
 * Each daily report writes its marker before doing its work, so a failure part-way is not retried
 * the same day.
 */
package com.zaltatro.android.app;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.settings.OfflinePreferences;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.task.DeviceStatTask;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.trace.playmode.EasyTraceSender;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.timer.ReportTimer;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.DownloadingNumTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.ActiveStatTask;
import com.zaltatro.framework.statistics.kpi.AppStartTask;
import com.zaltatro.framework.statistics.kpi.Day30ActiveTask;
import com.zaltatro.framework.statistics.kpi.Day7ActiveTask;
import com.zaltatro.framework.statistics.kpi.Day90ActiveTask;
import com.zaltatro.framework.statistics.kpi.NewInstallTask;
import com.zaltatro.framework.statistics.kpi.UserStatTask;
import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;
import com.zaltatro.hw.biz.protocol.AppInstallUpload;
import com.zaltatro.viper.R;

class StatisticsReporter {
    public void report() {
        sendPlayModeStatistics();
        DownloadManager.initDownloadConfig();
        ReportTimer.start();
        ReportTimer.stop();
        sendStatistics();
    }

    /**
     * Reads the use count and time for play modes 2, 1 and 3 and passes them in that order, counts
     * first, then times. Each time is divided by 3600 with integer truncation, so 7199 becomes 1
     * and anything under 3600 becomes 0.
     */
    private void sendPlayModeStatistics() {
        SettingPreferences settingpreferences = SettingPreferences.getInstance();
        EasyTraceSender easytracesender = new EasyTraceSender();
        int frequency2 = settingpreferences.getPlayModeFrequency(2);
        int frequency1 = settingpreferences.getPlayModeFrequency(1);
        int frequency3 = settingpreferences.getPlayModeFrequency(3);
        int hours2 = (int) (settingpreferences.getPlayModeTime(2) / 3600L);
        int hours1 = (int) (settingpreferences.getPlayModeTime(1) / 3600L);
        int hours3 = (int) (settingpreferences.getPlayModeTime(3) / 3600L);
        easytracesender.send(
                frequency2, frequency1, frequency3, hours2, hours1, hours3
        );
    }

    private void sendStatistics() {
        if (DebugLog.isDebug) {
            DebugLog.log("asmith_trace", "sendStatistics");
        }
        Context context = KGApplication.getContext();
        StatisticsDispatcher.dispatch(new Day7ActiveTask(context));
        StatisticsDispatcher.dispatch(new Day30ActiveTask(context));
        StatisticsDispatcher.dispatch(new Day90ActiveTask(context));
        StatisticsDispatcher.dispatch(new ActiveStatTask(context, 2, false));
        StatisticsDispatcher.dispatch(new AppStartTask(context, false));
        StatisticsDispatcher.dispatch(new NewInstallTask(context));
        // The install record is uploaded on every call while isUploadAppInstallRecord is false;
        // this method does not change that flag.
        if (!SettingPreferences.getInstance().isUploadAppInstallRecord()) {
            (new AppInstallUpload()).upload(context);
        }
        ExceptionRecordUploader.getInstance().uploadCachedRecords();
        sendSettingTraces();
        sendMusicAlarmStatistics();
        StatisticsDispatcher.dispatch
                (
                        new UserStatTask(
                                context,
                                PlayModeSetting.getInstance().getPrimaryValue(),
                                PlayModeSetting.getInstance().getSecondaryValue(),
                                PlayModeSetting.getInstance().getTertiaryValue(),
                                1
                        )
                );
        // The device task is sent only for a nonzero offline delete count, and that count is read
        // twice.
        if (OfflinePreferences.getInstance().getOfflineDownloadDeleteNum() != 0) {
            StatisticsDispatcher.dispatch(new DeviceStatTask(
                    context, 0, 0, OfflinePreferences.getInstance().getOfflineDownloadDeleteNum(), 1));
        }
        sendLocalSortStatistics();
        sendDownloadingNumStatistics();
    }

    /**
     * Each setting is checked on its own and queues one trace when it matches, so between zero and
     * six traces are sent.
     */
    private void sendSettingTraces() {
        Context context = KGApplication.getContext();
        if (!AudioSettingsPreferences.getInstance().isAutoDownloadAvatar()) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.AUTO_DOWNLOAD_AVATAR_OFF));
        }
        if (AudioPlaybackUtils.isAccountFlagSet(context)) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.ACCOUNT_FLAG_SET));
        }
        if (!AudioSettingsPreferences.getInstance().isAllowHeadset()) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.HEADSET_NOT_ALLOWED));
        }
        if (AudioSettingsPreferences.getInstance().isFeatureOff()) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.FEATURE_OFF));
        }
        if (!AudioSettingsPreferences.getInstance().isDlnaFunctionNew()) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.DLNA_FUNCTION_NOT_NEW));
        }
        if (AudioSettingsPreferences.getInstance().isOfflineCloudList()) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, TraceEvents.OFFLINE_CLOUD_LIST_ON));
        }
    }

    /**
     * Sends at most one alarm trace per calendar day. The stored date string is compared with
     * today's and replaced before the trace decision, so the day counts as handled even when
     * isStopAfterPlayed suppresses the trace.
     */
    private void sendMusicAlarmStatistics() {
        String s = DateFormatUtils.getTodayDate();
        String s1 = SettingPreferences.getInstance().getSendMusicAlarmStatisticsDate();
        if (DebugLog.isDebug) {
            DebugLog.log("bjones_musicalarm", "today: " + s + "; last day: " + s1);
        }
        if (!s1.equals(s)) {
            SettingPreferences.getInstance().setSendMusicAlarmStatisticsDate(s);
            if (!CommonSettingPrefs.getInstance().isStopAfterPlayed()) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), TraceEvents.MUSIC_ALARM_DAILY));
            }
        }
    }

    /**
     * Limited to once per day by DateUtils.isToday on the stored send time, which is updated
     * first. The sort type maps to a string resource, and the trace carries that text. Types 4, 5
     * and any unknown value map to -1 and send nothing. For example, type 2 sends the play-count
     * label.
     */
    private void sendLocalSortStatistics() {
        if (!DateUtils.isToday(SettingPreferences
                .getInstance()
                .getLocalSortStatisticStateSend())) {

            SettingPreferences
                    .getInstance()
                    .setLocalSortStatisticStateSend(System.currentTimeMillis());
            int i = SettingPreferences.getInstance().getLocalAudioSortType();
            String s;
            // i is reused: it holds the sort type on entry and a resource id, or -1, afterwards.
            switch (i) {
                case 0:
                    i = R.string.kg_sorted_by_time_new_to_old;
                    break;

                case 1:
                    i = R.string.kg_sorted_by_song_name;
                    break;

                case 2:
                    i = R.string.kg_sorted_by_playcount;
                    break;

                case 3:
                    i = R.string.kg_sorted_by_singer_name;
                    break;

                case 6:
                    i = R.string.kg_sorted_by_index;
                    break;

                case 7:
                    i = R.string.kg_sorted_by_time_old_to_new;
                    break;

                case 4:
                case 5:
                default:
                    i = -1;
                    break;
            }

            s = i == -1 ? null : KGApplication.getContext().getString(i);
            if (!TextUtils.isEmpty(s)) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), TraceEvents.LOCAL_SORT_TYPE)
                                                        .setFt(s));
            }
        }
    }

    /**
     * Runs at most once per day, the same way as the sort report. The first count is
     * countActiveTasks and the second is that count minus countTasksForQuota. For example, 10
     * active and 3 for quota send 10 and 7.
     */
    private void sendDownloadingNumStatistics() {
        if (!DateUtils.isToday(SettingPreferences.getInstance().getDownloadingNumStatisticsStateSend())) {
            SettingPreferences.getInstance().setDownloadingNumStatisticsStateSend(System.currentTimeMillis());
            int i = DownloadTaskDao.countActiveTasks();
            int j = i - DownloadTaskDao.countTasksForQuota();
            BackgroundServiceUtil.trackTask(new DownloadingNumTask(KGApplication.getContext(), i, j));
            if (DebugLog.isDebug) {
                DebugLog.e("sentDownloadingNumStatistics", "total=" + i + ", fee=" + j);
            }
        }
    }
}

/*
 * Holds one lazily created shared instance that decides whether track-risk handling is on and
 * reads three tracker URLs from config when it is built. The switch comes from a configured
 * rollout rate compared against a stable bucket derived from the device UUID. setErrorHash
 * persists a song hash while the app is in the background. runSsaActivity later checks, on the
 * worker, whether that hash matches the current song; if so it replays the queue position, then
 * clears the stored value.
 */
package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.schedule.Scheduler;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class TrackRiskModel {
    /**
     * In-memory copy of the last hash given to setErrorHash; the persisted copy is written only
     * while the app is in the background.
     */
    String errorHash;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    static volatile TrackRiskModel instance = null;
    /**
     * Computed once in the constructor; nothing here recomputes it for the lifetime of the shared
     * instance.
     */
    boolean riskOpen = false;
    String riskUrl = "";
    String reportUrl = "";
    String trackUrl = "";
    /**
     * runSsaActivity posts its replay check to this scheduler instead of running it on the
     * caller's thread.
     */
    Scheduler worker = new Scheduler();

    public static TrackRiskModel getInstance() {
        if (instance == null) {
            synchronized (TrackRiskModel.class) {
                if (instance == null) {
                    instance = new TrackRiskModel();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the rollout switch first and then the three tracker URLs.
     */
    TrackRiskModel() {
        this.errorHash = "";
        this.riskOpen = isTrackRiskOpen();
        initTrackUrls();
    }

    public boolean checkRisk() {
        DebugLog.log("checkRisk===" + this.riskOpen + "," + isAppOnForeground());
        // Both the rollout switch and the foreground state must hold; the foreground state is
        // queried again on every call.
        return this.riskOpen && isAppOnForeground();
    }

    public void setErrorHash(String hash) {
        this.errorHash = hash;
        // Persisted only while in the background, so that the Runnable in runSsaActivity can later
        // read it through SettingPreferences.
        if (!isAppOnForeground()) {
            SettingPreferences.getInstance().setTrackErrorMixid(hash);
        }
    }

    public void reportRiskEvent() {
        // Event "110014" is begun, given the business param state "0", and finished, each through
        // a separate ApmModel.create() call.
        ApmModel.create().begin("110014");
        ApmModel apmModel = ApmModel.create();
        String eventId = "110014";
        apmModel.addBusinessParam(eventId, "state", "0");
        ApmModel.create().finish(eventId);
    }

    /**
     * Each call reads ConfigManager2 again, so calling it later picks up changed config values.
     */
    public void initTrackUrls() {
        this.riskUrl = ConfigManager2.getInstance().getString(ListenConfigKeys.listenStoragemoduleUrlUgctracker);
        DebugLog.log("TrackRiskModel", "initTrackUrl url:" + this.riskUrl);
        this.reportUrl = ConfigManager2.getInstance().getString(ListenConfigKeys.listenStoragemoduleUrlAudiotrackerv4);
        DebugLog.log("TrackRiskModel", "initTrackUrl url:" + this.reportUrl);
        this.trackUrl = ConfigManager2.getInstance().getString(ListenConfigKeys.listenStoragemoduleMusiccloudTracker);
        DebugLog.log("TrackRiskModel", "initTrackUrl url:" + this.trackUrl);
    }

    public boolean isAppOnForeground() {
        return KGSystemUtil.isAppOnForegroundDeFaultFalse();
    }

    public void runSsaActivity() {
        if (DebugLog.isLoggable()) {
            DebugLog.log("TrackRiskModel", "runSSAActivity");
        }
        this.worker.post(new Runnable() {
            @Override
            public void run() {
                // The check is repeated through the shared instance when the task runs, not when
                // it is posted.
                if (!TrackRiskModel.getInstance().checkRisk()) {
                    return;
                }
                if (UserVipHelper.hasLoginUser() && UserVipHelper.isServiceFlag()) {
                    if (DisplayUtils.isScreenOn()) {
                        DebugLog.log("TrackRiskModel", "runSSAActivity isLogin");
                        String trackErrorHash = SettingPreferences.getInstance().getTrackErrorMixid();
                        // Reopen the current song only if it is the one that hit the track error
                        if (trackErrorHash.length() > 0 && trackErrorHash.equals(PlaybackServiceUtil.getCurrentMixId() + "")) {
                            DebugLog.log("TrackRiskModel", "runSSAActivity begin openByIndex");
                            PlaybackServiceUtil.playPosition(PlaybackServiceUtil.getQueuePosition(), false, false);
                        } else {
                            DebugLog.log("TrackRiskModel", "trackErrorHash:" + trackErrorHash);
                            DebugLog.log("TrackRiskModel", "PlaybackServiceUtil.getMixSongId():" + PlaybackServiceUtil.getCurrentMixId());
                        }
                    }
                }
                // The stored hash is cleared after the check, even when no user is logged in or
                // the screen is off; it is kept only when checkRisk fails and the task returns
                // early.
                SettingPreferences.getInstance().setTrackErrorMixid("");
            }
        });
    }

    boolean isTrackRiskOpen() {
        // Configured rollout rate in percent: 0 or -1 disables, 100 or more enables for everyone
        float rate = ConfigManager2.getInstance().getFloat(ListenConfigKeys.listenSwitchparamOpenTrackriskRate, 0);
        if (DebugLog.isDebug) {
            DebugLog.log("TrackRiskModel", "setTrackRiskOpen " + rate);
        }
        if (rate == 0.0f || rate == -1.0f) {
            return false;
        }
        if (rate >= 100.0f) {
            return true;
        }
        float per = getHashBucket();
        // For example, with a rate of 30, bucket 17 turns the switch on and bucket 45 leaves it
        // off.
        boolean result = per < rate;
        if (DebugLog.isDebug) {
            DebugLog.log("TrackRiskModel", "setTrackRiskOpen " + rate + " result:" + result);
        }
        DebugLog.log("TrackRiskModel", " setTrackRiskOpen open success");
        return result;
    }

    // Maps the device UUID to a stable bucket in 0..99
    float getHashBucket() {
        // For example, a hashCode of -1234 gives abs 1234 and then bucket 34.
        float per = Math.abs(CommonSettingPrefs.getInstance().getUuid(false).hashCode()) % 100;
        return per;
    }
}

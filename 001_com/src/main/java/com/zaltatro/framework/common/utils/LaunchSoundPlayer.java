/*
 * Chooses and plays the launch sound: a splash screen's own voice file if it exists, otherwise the
 * configured boot sound, otherwise a bundled default. reportStat reports which kind was played.
 * The constructor builds the player and attaches the caller's listeners, then start plays it at
 * most once. stop and release free the player and set it to null, which makes later calls do
 * nothing.
 */
package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.entity.Splash;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.io.IOException;

/**
 * 启动音播放工具；同时提供有限的状态监控
 */
public class LaunchSoundPlayer {

    private MediaPlayer player;
    private String splashId;
    /**
     * True only when the splash's own sound was chosen; reportStat then reports under the splash
     * id instead of rechecking the settings.
     */
    private boolean isSplash;
    /**
     * Guarded by the instance lock, so a second start call never restarts playback.
     */
    private boolean started = false;

    public LaunchSoundPlayer(){
        this.isSplash = false;
    }

    public LaunchSoundPlayer(Context context, Splash splash,
                             MediaPlayer.OnCompletionListener completionListener,
                             MediaPlayer.OnPreparedListener preparedListener) {
        this.isSplash = false;
        AudioSettingsPreferences audioSettingsPrefs = AudioSettingsPreferences.getInstance();
        String voicePath = audioSettingsPrefs.getBootSoundPath();

        // The splash sound is used only when its path is non-empty and the file exists; otherwise
        // the configured sound is tried.
        if(splash != null && !TextUtils.isEmpty(splash.voicePath) && FileUtils.exists(splash.voicePath)){
            player = createPlayer(splash.voicePath);
            isSplash = true;
            splashId = String.valueOf(splash.getId());
        } else if (!TextUtils.isEmpty(voicePath) && FileUtils.exists(voicePath) && !CommonConstants.DEFAULT_BOOT_SOUND.equals(voicePath)) {
            if (CommonConstants.NEW_BOOT_SOUND.equals(voicePath)) {
                player = MediaPlayer.create(context,R.raw.login_new);
            } else {
                player = createPlayer(voicePath);
            }
        } else {
            //自定义声音已被移除,设置为默认声音
            AudioSettingsPreferences.getInstance().setBootSoundPath(CommonConstants.DEFAULT_BOOT_SOUND);
            // Any other case also writes the default path back to settings, so reportStat later
            // sees the default and reports it as such.
            player = MediaPlayer.create(context,R.raw.login);
        }


        // Player creation can fail and return null; then no listeners are attached and start does
        // nothing.
        if(player != null) {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(completionListener);
            player.setOnPreparedListener(preparedListener);
        }
    }

    /**
     * Prepares synchronously. On an IOException, the half-built player is released and null is
     * returned.
     */
    private MediaPlayer createPlayer(String voicePath){
        MediaPlayer playerTmp = new MediaPlayer();
        try {
            playerTmp.setDataSource(voicePath);
            playerTmp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            playerTmp.release();
            playerTmp = null;
        }
        return playerTmp;
    }

    public synchronized void start(){
        // A player freed by stop or release is null, so start after either one does nothing.
        if(started)
            return;

        if(player != null) {
            started = true;
            player.start();
        }
    }

    public synchronized void release(){
        if(player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Calls stop before release, then drops the reference so a second call is harmless.
     */
    public synchronized void stop(){
        if(player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 统计启动音上报
     */
    public void reportStat(){
        if (this.isSplash){

            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PLAY_SPLASH_SOUND).setSn(splashId));


            return;
        }

        AudioSettingsPreferences audioSettingsPrefs = AudioSettingsPreferences.getInstance();

        String voicePath = audioSettingsPrefs.getBootSoundPath();
        String sn = null;
        EasyTraceIds traceId = null;

        // Mirrors the choice made in the constructor, reading the settings again at report time.
        if (!TextUtils.isEmpty(voicePath) && FileUtils.exists(voicePath) && !CommonConstants.DEFAULT_BOOT_SOUND.equals(voicePath)) {
            if (CommonConstants.NEW_BOOT_SOUND.equals(voicePath)) {
                traceId = EasyTraceIds.PLAY_DEFAULT_SOUND;
                sn = FileUtils.getFileName(CommonConstants.NEW_BOOT_SOUND);
            } else {
                sn = FileUtils.getFileName(voicePath);
                // Only custom sounds under the boot-sound folder get a trace id; for any other
                // custom path traceId stays null, so nothing is reported.
                if (voicePath.startsWith(CommonConstants.BOOT_SOUND_DIR)) {
                    traceId = EasyTraceIds.PLAY_CUSTOM_SOUND;
                } else if (!voicePath.startsWith(CommonConstants.USER_SOUND_DIR)) {
                    sn = null;
                }
            }
        } else {
            traceId = EasyTraceIds.PLAY_DEFAULT_SOUND;
            sn = FileUtils.getFileName(CommonConstants.DEFAULT_BOOT_SOUND);
        }

        // A report is sent only when one of the branches above set a trace id.
        if (traceId != null) {

            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), traceId).setSn(sn));

        }
    }
}

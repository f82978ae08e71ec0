package com.zaltatro.android.netmusic.radio.runner.sound;

import android.content.Context;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Each method builds one run command array with PlaybackHelper and passes it to the playback
 * service through setRunnerRadioIds; the countdown plays as voice prompts (SoundManager's playlist).
 */
public class PlaybackActions {

    public static void sendBasicRun() {
        PlaybackServiceUtil.setRunnerRadioIds(PlaybackHelper.basicRunCommand());
    }

    public static void sendRunStatus(boolean isRunning, int interval) {
        if (isRunning) {
            // The interval is passed on in both the running and not-running cases.
            PlaybackServiceUtil.setRunnerRadioIds(PlaybackHelper.runStatusOnCommand(interval));
        } else {
            PlaybackServiceUtil.setRunnerRadioIds(PlaybackHelper.runStatusOffCommand(interval));
        }
    }

    public static void sendRunParams(float speed, int friendCount, int intervalOnMatchFailure, int monthDistance) {
        PlaybackServiceUtil.setRunnerRadioIds(PlaybackHelper.runParamsCommand(speed, friendCount, intervalOnMatchFailure, monthDistance));

    }

    public static void sendPauseRun() {
        PlaybackServiceUtil.setRunnerRadioIds(PlaybackHelper.pauseRunCommand());
    }

    public static void sendResumeRun() {
        PlaybackServiceUtil.setRunnerRadioIds(PlaybackHelper.resumeRunCommand());
    }

    public static void sendStopRun() {
        PlaybackServiceUtil.setRunnerRadioIds(PlaybackHelper.stopRunCommand());
    }

    public static void sendRunState(Context context) {
        // Run state is always sent outside a special network. On a special network it is sent only
        // when the user is logged in and the display is not restricted.
        if (!NetworkUtils.isSpecialNetwork(context) || (LoginManager.isLoggedIn() && !com.zaltatro.common.youngmode.YoungModeManager.isYoungModeActive())) {
            PlaybackServiceUtil.setRunnerRadioIds(PlaybackHelper.runStateCommand());
        }
    }

    public static void sendRunFlag(int interval) {
        PlaybackServiceUtil.setRunnerRadioIds(PlaybackHelper.runFlagCommand(interval));
    }

    public static void sendRunReset() {
        PlaybackServiceUtil.setRunnerRadioIds(PlaybackHelper.runResetCommand());
    }

    public static void playCountdown(int count) {
        PlaybackServiceUtil.updateLyricDownloadList(PlaybackHelper.countdownCommand(count));
    }

    public static void playGo() {
        PlaybackServiceUtil.updateLyricDownloadList(PlaybackHelper.goCommand());
    }
}

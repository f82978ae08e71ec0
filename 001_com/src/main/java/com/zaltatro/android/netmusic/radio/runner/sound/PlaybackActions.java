package com.zaltatro.android.netmusic.radio.runner.sound;

import android.content.Context;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Each method builds one run command array with RunnerCommandBuilder and passes it to the playback
 * service through setRunnerRadioIds; the countdown plays as voice prompts (SoundManager's playlist).
 */
public class PlaybackActions {

    public static void sendBasicRun() {
        PlaybackServiceUtil.setRunnerRadioIds(RunnerCommandBuilder.basicRunCommand());
    }

    public static void sendRunStatus(boolean isRunning, int interval) {
        if (isRunning) {
            // The interval is passed on in both the running and not-running cases.
            PlaybackServiceUtil.setRunnerRadioIds(RunnerCommandBuilder.runStatusOnCommand(interval));
        } else {
            PlaybackServiceUtil.setRunnerRadioIds(RunnerCommandBuilder.runStatusOffCommand(interval));
        }
    }

    public static void sendRunParams(float speed, int friendCount, int intervalOnMatchFailure, int monthDistance) {
        PlaybackServiceUtil.setRunnerRadioIds(RunnerCommandBuilder.runParamsCommand(speed, friendCount, intervalOnMatchFailure, monthDistance));

    }

    public static void sendPauseRun() {
        PlaybackServiceUtil.setRunnerRadioIds(RunnerCommandBuilder.pauseRunCommand());
    }

    public static void sendResumeRun() {
        PlaybackServiceUtil.setRunnerRadioIds(RunnerCommandBuilder.resumeRunCommand());
    }

    public static void sendStopRun() {
        PlaybackServiceUtil.setRunnerRadioIds(RunnerCommandBuilder.stopRunCommand());
    }

    public static void sendRunState(Context context) {
        // Run state is always sent when no network is available. With a network it is sent only
        // when the user is logged in and the display is not restricted.
        if (!NetworkUtils.isNetworkAvailable(context) || (LoginManager.isLoggedIn() && !com.zaltatro.common.youngmode.YoungModeManager.isYoungModeActive())) {
            PlaybackServiceUtil.setRunnerRadioIds(RunnerCommandBuilder.runStateCommand());
        }
    }

    public static void sendRunFlag(int interval) {
        PlaybackServiceUtil.setRunnerRadioIds(RunnerCommandBuilder.runFlagCommand(interval));
    }

    public static void sendRunReset() {
        PlaybackServiceUtil.setRunnerRadioIds(RunnerCommandBuilder.runResetCommand());
    }

    public static void playCountdown(int count) {
        PlaybackServiceUtil.playRunnerVoice(RunnerCommandBuilder.countdownCommand(count));
    }

    public static void playGo() {
        PlaybackServiceUtil.playRunnerVoice(RunnerCommandBuilder.goCommand());
    }
}

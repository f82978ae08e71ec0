package com.zaltatro.android.netmusic.radio.runner.sound;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the running radio's commands for the playback service (PlaybackServiceUtil.setRunnerRadioIds,
 * which RunnerManager.handleCommand reads): the command's code first, then its values. Code 1 switches
 * the manual step interval (1 on with the interval, 0 off) and code 2 sets the BPM, as the debug panel
 * and the running page send them; the other codes name the run's other commands, which that handler
 * does not act on. The countdown and "go" are voice prompts: the list of asset sound files that
 * SoundManager plays in turn (PlaybackServiceUtil.playRunnerVoice).
 */
class RunnerCommandBuilder {

    private static final String DIR = "runner/sound/";

    static int[] basicRunCommand() {
        return new int[]{3};
    }

    static int[] runStatusOnCommand(int interval) {
        return new int[]{1, 1, interval};
    }

    static int[] runStatusOffCommand(int interval) {
        return new int[]{1, 0, interval};
    }

    static int[] runParamsCommand(float speed, int friendCount, int intervalOnMatchFailure, int monthDistance) {
        return new int[]{4, Math.round(speed), friendCount, intervalOnMatchFailure, monthDistance};
    }

    static int[] pauseRunCommand() {
        return new int[]{5};
    }

    static int[] resumeRunCommand() {
        return new int[]{6};
    }

    static int[] stopRunCommand() {
        return new int[]{7};
    }

    static int[] runStateCommand() {
        return new int[]{8};
    }

    static int[] runFlagCommand(int interval) {
        return new int[]{9, interval};
    }

    static int[] runResetCommand() {
        return new int[]{10};
    }

    static String[] countdownCommand(int count) {
        return prompt(String.valueOf(count));
    }

    static String[] goCommand() {
        return prompt("go");
    }

    /** Words become one file each; numbers one file per digit or decimal point. */
    private static String[] prompt(String... parts) {
        List<String> files = new ArrayList<String>();
        for (String part : parts) {
            if (part.length() > 0 && Character.isDigit(part.charAt(0))) {
                for (char c : part.toCharArray()) {
                    if (Character.isDigit(c)) {
                        files.add(DIR + c + ".mp3");
                    } else if (c == '.') {
                        files.add(DIR + "point.mp3");
                    }
                }
            } else {
                files.add(DIR + part + ".mp3");
            }
        }
        return files.toArray(new String[files.size()]);
    }
}

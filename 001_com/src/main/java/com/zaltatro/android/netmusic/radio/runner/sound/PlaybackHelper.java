package com.zaltatro.android.netmusic.radio.runner.sound;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the running radio's voice prompts: each command is the list of asset sound files that
 * SoundManager plays in turn (PlaybackServiceUtil.updateLyricDownloadList). Numbers are spoken
 * digit by digit, with "point" for the decimal point.
 */
class PlaybackHelper {

    private static final String DIR = "runner/sound/";

    static String[] basicRunCommand() {
        return prompt("start_run");
    }

    /** Faster: the music speeds up to the given BPM. */
    static String[] runStatusOnCommand(int bpm) {
        return prompt("speed_up", String.valueOf(bpm), "bpm");
    }

    /** Slower: the music slows down to the given BPM. */
    static String[] runStatusOffCommand(int bpm) {
        return prompt("speed_down", String.valueOf(bpm), "bpm");
    }

    /** A whole kilometre passed: the distance, then the time as hours, minutes and seconds. */
    static String[] runParamsCommand(float distance, int hours, int minutes, int seconds) {
        return prompt("distance", String.valueOf(distance), "km", "time",
                String.valueOf(hours), "hour", String.valueOf(minutes), "minute", String.valueOf(seconds), "second");
    }

    static String[] pauseRunCommand() {
        return prompt("pause_run");
    }

    static String[] resumeRunCommand() {
        return prompt("resume_run");
    }

    static String[] stopRunCommand() {
        return prompt("stop_run");
    }

    /** Nothing plays while running (no song loaded yet). */
    static String[] runStateCommand() {
        return prompt("loading_songs");
    }

    static String[] runFlagCommand(int bpm) {
        return prompt("current_bpm", String.valueOf(bpm), "bpm");
    }

    /** Playback was refused (offline or mobile-data dialog). */
    static String[] runResetCommand() {
        return prompt("play_refused");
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

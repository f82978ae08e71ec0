/*
 * Finds which lyric row covers a playback position and publishes that row's text to VariableStore
 * slot 182, then calls updateRemoteControl(4). It publishes only when the car-lyric setting is on
 * and the lyric data is present and not of type 3. In every other case it clears the slot to an
 * empty string. Published text changes only when a different row is matched, so repeated calls on
 * the same row do no work.
 */
package com.zaltatro.android.lyric;

import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 当前歌词行跟踪器
 */
public class LyricLineTracker {

    /**
     * -1 means no row is published; the clearing branches reset to it.
     */
    private int currentLineIndex = -1;
    private String currentLineText = null;

    private LyricLineTracker() {

    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final LyricLineTracker INSTANCE = new LyricLineTracker();
    }

    public static LyricLineTracker getInstance() {
        return LyricLineTracker.InstanceHolder.INSTANCE;
    }

    public void updateLine(long pos) {
        boolean carLyric = AudioSettingsPreferences.getInstance().isCarLyric();
        if (!carLyric) {
            // Clears only once when the setting turns off; later calls return without touching the
            // store.
            if (currentLineIndex != -1) {
                currentLineIndex = -1;
                currentLineText = null;
                VariableStore.getInstance().putString(182, "");
                PlaybackServiceUtil.updateRemoteControl(4);
            }
            return;
        }
        LyricManager lyricManager = LyricManager.getInstance();
        LyricData lyricData = lyricManager.getLyricData();
        if (lyricData != null && lyricData.getLyricType() != 3) {
            long[] startTimes = lyricData.getRowBeginTime();
            long[] durations = lyricData.getRowDelayTime();
            int lineIndex = -1;
            for (int i = 0; i < startTimes.length; ++i) {
                // A row matches from 500 before its start to its start plus its duration, and the
                // first match wins; for example start 10000 and duration 3000 cover positions 9500
                // to 13000.
                if (pos >= startTimes[i] - 500 && pos <= startTimes[i] + durations[i]) {
                    lineIndex = i;
                    break;
                }
            }

            // A position in a gap between rows gives -1, which leaves the previous row's text in
            // place instead of clearing it.
            if (currentLineIndex != lineIndex && lineIndex != -1) {
                currentLineIndex = lineIndex;
                String[] word = lyricData.getWords()[currentLineIndex];
                StringBuilder stringBuilder = new StringBuilder();
                // The row's word pieces are joined with no separator.
                for (int i = 0; i < word.length; ++i) {
                    stringBuilder.append(word[i]);
                }
                currentLineText = stringBuilder.toString();

                VariableStore.getInstance().putString(182, currentLineText);
                PlaybackServiceUtil.updateRemoteControl(4);
            }
        } else {
            // This branch clears and notifies on every call, not only when the state changes.
            currentLineIndex = -1;
            currentLineText = null;
            VariableStore.getInstance().putString(182, "");
            PlaybackServiceUtil.updateRemoteControl(4);
        }

    }

}

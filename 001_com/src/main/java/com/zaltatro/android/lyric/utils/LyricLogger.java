package com.zaltatro.android.lyric.utils;

import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The desk lyric log. Each line goes to the debug log and is kept, newest last, in the desk lyric
 * feedback message, which the feedback page attaches as desklyric.log.
 */
public class LyricLogger {

    private static final String TAG = "desklyric";

    /** The kept text is cut from the front to at most this many characters. */
    private static final int MAX_LENGTH = 8 * 1024;

    public static synchronized void log(String msg) {
        DebugLog.log(TAG, msg);
        AudioSettingsPreferences prefs = AudioSettingsPreferences.getInstance();
        StringBuilder text = new StringBuilder(prefs.getDeskLyricFeedbackMessage());
        text.append(new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .append(' ').append(msg).append('\n');
        if (text.length() > MAX_LENGTH) {
            text.delete(0, text.length() - MAX_LENGTH);
        }
        prefs.setDeskLyricFeedbackMessage(text.toString());
    }
}

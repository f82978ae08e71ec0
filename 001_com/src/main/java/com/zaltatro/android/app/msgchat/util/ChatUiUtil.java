package com.zaltatro.android.app.msgchat.util;

import android.content.Context;

/**
 * Sizes of chat rows.
 */
public class ChatUiUtil {

    /** The voice bubble of the shortest message. */
    private static final int VOICE_MIN_WIDTH_DP = 60;
    /** What each second of a voice message adds to its bubble. */
    private static final int VOICE_DP_PER_SECOND = 4;
    /** The voice bubble of the longest message. */
    private static final int VOICE_MAX_WIDTH_DP = 200;

    /** The width in pixels of a voice message's bubble: longer messages get wider bubbles, up to a limit. */
    public static int getVoiceViewWidth(Context context, int durationSeconds) {
        int dp = VOICE_MIN_WIDTH_DP + Math.max(0, durationSeconds) * VOICE_DP_PER_SECOND;
        dp = Math.min(dp, VOICE_MAX_WIDTH_DP);
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

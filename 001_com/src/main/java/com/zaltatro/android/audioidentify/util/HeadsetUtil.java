/*
 * Gives audio identify a yes/no headset check. The public method forwards to a private check on
 * AudioManager and the device ROM.
 */
package com.zaltatro.android.audioidentify.util;

import android.content.Context;
import android.media.AudioManager;

import com.zaltatro.common.utils.DisplayUtils;

public class HeadsetUtil {

    public static boolean isHeadsetAvailable(Context context) {
        return checkHeadsetState(context);
    }

    // 已插入有线耳机或为 MIUI 设备时返回 true
    private static boolean checkHeadsetState(Context context) {
        AudioManager localAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isAnswerEar = localAudioManager.isWiredHeadsetOn();
        // isWiredHeadsetOn only covers wired headsets, so other outputs count only through the ROM
        // check.
        boolean isMiUI = DisplayUtils.isMiui();
        return isAnswerEar || isMiUI;
    }
}

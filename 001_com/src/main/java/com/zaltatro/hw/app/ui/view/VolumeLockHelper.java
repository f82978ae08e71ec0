/*
 * Decides whether volume changes must be refused, which is when USB output is connected and the
 * USB max-volume lock setting is on.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;

import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class VolumeLockHelper {
    private static final String TAG = "d";

    public static boolean isUsbExclusiveLocked() {
        return PlaybackServiceUtil.isUsbConnected() && AudioSettingsPreferences.getInstance().isUsbAudioLockMaxVolume();
    }

    public static boolean rejectIfUsbLocked(Context context) {
        // Returns true when the caller must skip the volume change, after logging and showing a
        // toast asking the user to turn the lock off first.
        if (isUsbExclusiveLocked()) { //独占模式且最大音量锁定-不允许调动音量
            DebugLog.e("Taylor>>" + TAG, "isUsbConnectAndLockMaxVolume》》 独占最大音量锁定-不允许调动音量！");
            ToastUtils.show(context, "请先关闭独占USB最大音量锁定");
            return true;
        }
        return false;
    }
}

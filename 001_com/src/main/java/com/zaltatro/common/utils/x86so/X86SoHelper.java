/*
 * Decides whether playback can go ahead with the decoder type that DecoderTypeDetector reports. If
 * that type is 4 and the matching native library isn't installed for this app version, it tells
 * the user and may start a download by broadcast.
 */
package com.zaltatro.common.utils.x86so;

import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.player.core.decoder.DecoderTypeDetector;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

public class X86SoHelper {
	
	public static boolean isX86SoInstalled() {
		DebugLog.info("X86SoDownloadDialog", "install version: "+CommonSettingPrefs.getInstance().getX86InstallVersion());
		// Requires the download flag and a recorded install version equal to the current app
		// version code, so after an app upgrade this is false until the recorded version is
		// updated.
		return CommonSettingPrefs.getInstance().isDownloadX86Code() && CommonSettingPrefs.getInstance().getX86InstallVersion() == DisplayUtils.getVersionCode(KGCommonApplication.getContext());
	}
	
	public static boolean isX86Decoder(){
		int decoderType = DecoderTypeDetector.getDecoderType();
		return decoderType == 4;
	}

    /**
     * Returns false when the x86 so library is needed but not installed for the current version.
     */
    public static boolean checkSoFileCorrect(){
        boolean success=true;
        if (DebugLog.isDebug) {
            DebugLog.debug("X86SoDownloadDialog","checkSoFileCorrect");
        }
        // Other decoder types don't need the library, so they pass.
        if (!isX86Decoder()) {
            return true;
        }

        if (!isX86SoInstalled()) {
            // Here a download is already flagged, so the user is only asked to retry later.
            // Otherwise a download is started by broadcast on Wi-Fi, and off Wi-Fi the user is
            // asked to switch to Wi-Fi.
            if (CommonSettingPrefs.getInstance().isDownloadX86Code()) {
                ToastUtils.show(KGCommonApplication.getContext(), "正在下载so库，请稍后重试");
            } else {
				if (NetworkUtils.isWifi(KGCommonApplication.getContext())) {
					ToastUtils.show(KGCommonApplication.getContext(), "正在下载so库，请稍后重试");
					BroadcastUtils.send(new Intent("com.zaltatro.android.downloadx86so"));
				} else {
					ToastUtils.show(KGCommonApplication.getContext(), "请在wifi下完成so库的安装");
				}
            }
            success = false;
        }
        return success;

    }

}

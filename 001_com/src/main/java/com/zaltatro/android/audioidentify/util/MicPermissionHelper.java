/*
 * Requests the microphone permission and reports the outcome through PermissionCallback's
 * onAllowed or onRefused. The request is built with KGPermission from several parts: a rationale
 * dialog tied to the activity, two refusal listeners (cancel and business code), and denied and
 * granted actions. The granted action stores the grant token in AudioSettingsPreferences. The
 * denied action resets it to empty. The two rationale listeners leave the stored token as it is.
 */
package com.zaltatro.android.audioidentify.util;

import android.app.Activity;
import android.os.Build;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.viper.R;

import java.util.List;

/**
 *
 *     麦克风权限，调起听歌识曲，动效
 *
 */
public class MicPermissionHelper {

    /**
     * A null activity returns without calling any callback. A null permissionCallback is allowed,
     * since every path checks it before use.
     */
    public static void requestMicPermission(final Activity activity,final PermissionCallback permissionCallback) {
        if (activity == null) {
            return;
        }
        // Runtime permissions began with API 23, so older systems are reported as allowed at once,
        // with no dialog and no token stored.
        int runTimeSDK = Build.VERSION.SDK_INT;
        //6.0以下
        if (runTimeSDK < 23) {
            if (permissionCallback != null)
                permissionCallback.onAllowed();
            return;
        }

        // The request uses the application context, while the rationale dialog uses the activity.
        // The cancel listener and the listener given with the business code both end in onRefused.
        // The code string is passed through as given.
        KGPermission.with(KGApplication.getContext()).runtime().permission(Permission.Group.MICROPHONE).rationale(new KGCommonRational.Builder(activity).setTitleResId(R.string.comm_rational_microphone_ask).setContentResId(R.string.comm_rational_record_content_audio_identify)
                .setLocationResId(R.string.comm_rational_permission_location).setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
            @Override
            public void callback() {
                if (permissionCallback != null)
                    permissionCallback.onRefused();
            }
        }).setBusinessCodeAndCallback(true, "a5712d57-c448-11eb-acaa-faffc24ebb33", new KGCommonRational.OnPermissionListener() {
            @Override
            public void callback() {
                if (permissionCallback != null)
                    permissionCallback.onRefused();
            }
        }).build()).onDenied(new Action() {
            @Override
            public void onAction(Object data) {
                handleDenied((List<String>) data);
            }

            public void handleDenied(List<String> data) {
                // The token is cleared before onRefused runs, so a callback that reads the
                // preference already sees the empty value.
                AudioSettingsPreferences.getInstance().setIdentifyPerToken("");
                if (permissionCallback != null)
                    permissionCallback.onRefused();
            }

        }).onGranted(new GrantAction() {
            @Override
            public void onTokenAction(String token, Object data) {

                handleGranted(token, (List<String>) data);
            }

            public void handleGranted(String token, List<String> data) {
                // The token is stored before onAllowed runs, so the callback can read it from
                // AudioSettingsPreferences.
                AudioSettingsPreferences.getInstance().setIdentifyPerToken(token);
                if (permissionCallback != null)
                    permissionCallback.onAllowed();
            }
        }).start();


    }


    /**
     * 麦克风权限、语音采集听歌识曲 回调
     */
    public interface PermissionCallback {
        void onAllowed(); // 已被允许

        void onRefused(); // 被拒绝
    }

}

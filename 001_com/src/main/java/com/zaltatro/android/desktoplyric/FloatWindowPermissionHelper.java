/*
 * Decides how to ask for the floating-window permission and reports the outcome through a callback
 * that may be null. On a blocked Vivo system it shows its own dialog. On a supported OS type it
 * runs a KGPermission overlay request and shows the dialog as the rationale, with the library's
 * executor continuing or stopping the request. On any other system it reports granted at once.
 * Both dialog paths first store isCheckShow under "permission_check_show", and both skip the
 * dialog when isCheckShow is set and "permission_check_count" equals -100.
 */
package com.zaltatro.android.desktoplyric;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.overlay.DefaultOverlayDialogFactory;
import com.zaltatro.android.app.overlay.OverlayPermissionDialogFactory;
import com.zaltatro.android.app.overlay.dialog.OverlayDialog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.android.lyric.utils.LyricLogger;
import com.zaltatro.android.lyric.utils.OSType;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.Rationale;
import com.zaltatro.common.permission.RequestExecutor;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;

public class FloatWindowPermissionHelper {

    public interface PermissionCallback {
        public void onGranted();
        public void onDenied();
    }

    /**
     * Every method is empty, so callers override only the events they need. onConfirmed and
     * onCancelled fire only from the rationale dialog on the supported-OS path.
     */
    public static abstract class SimplePermissionCallback implements PermissionCallback {
        public void onGranted() {

        }
        public void onDenied() {

        }
        public void onConfirmed() {

        }
        public void onCancelled() {

        }
    }

    /**
     * Uses DefaultOverlayDialogFactory for the dialog and passes requestCode on as the request
     * type.
     */
    public static void checkPermission(Context context, int requestCode, SimplePermissionCallback callback) {
        checkPermission(context, new DefaultOverlayDialogFactory(), requestCode, callback);
    }

    /**
     * Sets isCheckShow to false, so the -100 shortcut in the main overload is never taken from
     * here.
     */
    public static void checkPermission(Context context,
        @NonNull OverlayPermissionDialogFactory factory, int requestType, SimplePermissionCallback callback) {
        checkPermission(context, false, factory, requestType, callback);
    }

    /**
     * Exactly one of three branches runs: the blocked-Vivo dialog, the KGPermission request, or an
     * immediate onGranted.
     */
    public static void checkPermission(Context context, @NonNull boolean isCheckShow,
        @NonNull OverlayPermissionDialogFactory factory, int requestType, SimplePermissionCallback callback) {
        //vivo 单独判断
        if (OSType.isVivoBlocked()) {
            LyricLogger.log("permission utils check vivo permission ");
            // The flag is written before the count is checked, so it is stored even when the
            // method returns early.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("permission_check_show", isCheckShow).apply();
            // When the caller asks for the check and the stored count is exactly -100, onGranted
            // fires without any dialog. With the default count of 0, the dialog is shown.
            if (isCheckShow && PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("permission_check_count", 0) == -100) {
                if (callback != null) {
                    callback.onGranted();
                }
                return;
            }

            OverlayDialog dialog = factory.createDialog(context, requestType);
            dialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    LyricLogger.log("permission utils check vivo permission onPositiveClick");
                    CommonSettingPrefs.getInstance().setVivoDeskLyricCheck(true);
                    // The listener passed here is empty, so the caller's callback gets nothing
                    // from this button; only the Vivo check setting records the choice.
                    PermissionActivity.requestAlertWindow(context,
                            new PermissionActivity.RequestListener() {
                                @Override
                                public void onRequestCallback() {
                                }
                            });
                }

                @Override
                public void onNegativeClick() {
                    LyricLogger.log("permission utils check vivo permission onNegativeClick");
                    // Declining clears the Vivo check setting before reporting onDenied.
                    CommonSettingPrefs.getInstance().setVivoDeskLyricCheck(false);
                    if (callback != null) {
                        callback.onDenied();
                    }
                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
            dialog.show();
        } else {
            if (OSType.isSupportedOsType()) {
                LyricLogger.log("permission utils isInOurFloatWindowPermissionRange");
                // The rationale runs when the permission library asks for one. The request's final
                // result reaches the caller through the onGranted and onDenied actions chained
                // below.
                KGPermission.with(context).overlay()
                        .rationale(new Rationale<Void>() {
                            @Override
                            public void showRationale(Context context, Void data, RequestExecutor executor) {
                                // This context is the rationale's own parameter, which shadows the
                                // method's context.
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putBoolean("permission_check_show", isCheckShow).apply();
                                // The same -100 shortcut as the Vivo branch, except that it
                                // cancels the pending request instead of reporting granted.
                                if (isCheckShow && PreferenceManager.getDefaultSharedPreferences(context)
                                        .getInt("permission_check_count", 0) == -100) {
                                    LyricLogger.log("permission utils isInOurFloatWindowPermissionRange click cancel");
                                    executor.cancel();
                                    return;
                                }
                                OverlayDialog dialog =
                                        factory.createDialog(context, requestType);
                                dialog.setClickListener(new DialogClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        if (callback != null) {
                                            callback.onConfirmed();
                                        }
                                        LyricLogger.log("permission utils isInOurFloatWindowPermissionRange jump " +
                                                "permission");
                                        // onConfirmed is reported before execute lets the library
                                        // go on to the system permission screen.
                                        executor.execute();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        if (callback != null) {
                                            callback.onCancelled();
                                        }
                                        LyricLogger.log("permission utils isInOurFloatWindowPermissionRange click " +
                                                "cancel");
                                        // onCancelled is reported before cancel stops the pending
                                        // request.
                                        executor.cancel();
                                    }

                                    @Override
                                    public void onOptionClick(DialogOption option) {

                                    }
                                });
                                dialog.show();
                            }

                            @Override
                            public void dismissRationale() {
                            }
                        }).onGranted(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                        // Screen and device details are logged with each outcome.
                        LyricLogger.log("permission utils isInOurFloatWindowPermissionRange onGranted " + DisplayUtils
                                .getScreenDescription(KGApplication.getContext()) + " " + DeviceUtils.getDeviceInfo(
                                KGApplication.getContext()));
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                }).onDenied(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                        LyricLogger.log("permission utils isInOurFloatWindowPermissionRange onDenied " + DisplayUtils
                                .getScreenDescription(KGApplication.getContext()) + " " + DeviceUtils.getDeviceInfo(
                                KGApplication.getContext()));
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                }).start();
            } else {
                // Systems outside the supported set get no request at all; the caller is told the
                // permission is granted.
                LyricLogger.log("permission utils not isInOurFloatWindowPermissionRange direct open " + DisplayUtils
                        .getScreenDescription(KGApplication.getContext()) + " " + DeviceUtils.getDeviceInfo(KGApplication
                        .getContext()));
                if (callback != null) {
                    callback.onGranted();
                }
            }
        }

    }
}

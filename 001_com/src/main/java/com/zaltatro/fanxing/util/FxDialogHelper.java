/*
 * Shows a warning dialog when an Activity context is on a connection that is not Wi-Fi, and tracks
 * the current dialog in the static currentDialog. showDialog checks its gates, then on the main
 * thread builds a DialogHolder and shows it. From other threads it posts the same work to the main
 * looper. DialogHolder keeps the dialog through a weak reference, passes the context as callback
 * when it implements WifiOnlyDialog.Callback2, and skips showing when the Activity is finishing.
 * dismissCurrent closes the tracked dialog and resets the static fields to their defaults.
 */
package com.zaltatro.fanxing.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.base.WifiOnlyDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.lang.ref.WeakReference;

/**
 * WIFI提示窗口帮助类
 */
public class FxDialogHelper {

    private static WifiOnlyDialog.Callback2 dismissCallback;
    private static DialogInterface.OnDismissListener dismissListener;
    private static boolean cancelable = true;
    private static boolean cancelOnTouchOutside = true;
    private static DialogHolder currentDialog;

    /**
     * Leaves the dialog alone when none is tracked, but resets the static fields on every call.
     */
    public static void dismissCurrent() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        dismissCallback = null;
        dismissListener = null;
        cancelable = true;
        cancelOnTouchOutside = true;
    }

    public static void show(Context context) {
        showDialog(context, true);
    }

    /**
     * 非WIFI环境下弹出提示框
     */
    public static void showDialog(final Context context, final boolean onlyWifiRemind) {
        // Any failing gate returns without a dialog: a non-Activity context, the service flag set,
        // no network, or Wi-Fi active.
        if (!FxDialogHelper.isActivity(context)) return;
        if (UserVipHelper.isServiceFlag()) return;
        if (!DisplayUtils.isNetAvailable(context)) return;
        if (NetworkUtils.isWifi(context)) return;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // On the main thread a dialog that is still showing is kept, not replaced.
            if (currentDialog == null || !currentDialog.isShowing()) {
                dismissCurrent();
                currentDialog = new DialogHolder(context, onlyWifiRemind);
                currentDialog.showOnMainThread();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The posted work replaces any tracked dialog without checking whether it is
                    // showing.
                    dismissCurrent();
                    currentDialog = new DialogHolder(context, onlyWifiRemind);
                    currentDialog.showOnMainThread();
                }
            });
        }
    }

    public static boolean isActivity(Context context) {
        if (context instanceof Activity) {
            return true;
        }
        return false;
    }

    static class DialogHolder implements Runnable {

        WeakReference<WifiOnlyDialog> dialogRef;
        WifiOnlyDialog.Callback2 callback;

        public DialogHolder(Context context, boolean onlyWifiRemind) {
            final WifiOnlyDialog dialog = new WifiOnlyDialog(context, onlyWifiRemind);
            this.dialogRef = new WeakReference<WifiOnlyDialog>(dialog);
            // Back press and outside touches do not close the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (context instanceof WifiOnlyDialog.Callback2) {
                callback = (WifiOnlyDialog.Callback2) context;
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Clearing the callback on dismiss stops the closed dialog from calling back
                    // into the context.
                    dialog.setCallback((WifiOnlyDialog.Callback2) null);
                }
            });
            dialog.setCallback(callback);
        }

        @Override
        public void run() {
            WifiOnlyDialog wifiOnlyDialog = dialogRef.get();
            if (wifiOnlyDialog != null) {
                Context context = wifiOnlyDialog.getContext();
                // A finishing Activity cannot show a window, so the holder is dropped and the
                // static state reset.
                if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                    dismissCurrent();
                    return;
                }

                wifiOnlyDialog.show();
            }
        }

        public void dismiss() {
            if (dialogRef != null) {
                if (dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
                // Clearing the reference makes later isShowing calls return false.
                dialogRef.clear();
            }
        }

        boolean isShowing() {
            if (dialogRef != null) {
                WifiOnlyDialog wifiOnlyDialog = dialogRef.get();
                if (wifiOnlyDialog != null) {
                    return wifiOnlyDialog.isShowing();
                }
            }
            return false;
        }

        void showOnMainThread() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Runs the holder stored in currentDialog, which showDialog assigns just before
                // calling this.
                currentDialog.run();
            } else {
                new Handler(Looper.getMainLooper()).post(currentDialog);
            }
        }
    }

}

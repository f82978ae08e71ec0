/*
 * Shows a warning that wifi-only mode blocks online content on a mobile network and offers to
 * switch that mode off. Like the traffic dialog, a static weak reference tracks the latest
 * MessageDialog, so building a new instance dismisses any older one still showing. Clicks go to an
 * optional Callback2; the option path first toggles the stored offline setting and tells the rest
 * of the app.
 */
package com.zaltatro.common.base;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.OfflinePreferences;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class WifiOnlyDialog {
    static WeakReference<MessageDialog> currentDialog;
    private boolean cancelable;
    private Callback2 callback;
    private Context context;
    private MessageDialog dialog;
    private boolean unused = false;
    private boolean wifiOnly = false;

    /**
     * onOKClick follows the positive button, onOptionClick follows the offline toggle and gets the
     * option id, and onCancelClick follows the negative button.
     */
    public interface Callback2 {
        void onCancelClick();

        void onOKClick();

        void onOptionClick(int optionId);
    }

    public WifiOnlyDialog(Context context) {
        this(context, "关闭“仅Wi-Fi联网”");
    }

    public WifiOnlyDialog(Context context, String positiveBtName) {
        this(context, positiveBtName, false);
    }

    public boolean isWifiOnlyEnabled() {
        return this.wifiOnly || this.unused;
    }

    public WifiOnlyDialog(Context context, boolean cancelable) {
        this(context, "关闭“仅Wi-Fi联网”", cancelable);
    }

    /**
     * The other constructors delegate here, using the default button label and cancelable false.
     */
    public WifiOnlyDialog(Context context, String positiveBtName, boolean cancelable) {
        this.cancelable = false;
        this.context = context;
        this.cancelable = cancelable;
        // A failure dismissing the previous dialog is only printed, so construction still
        // completes.
        if (currentDialog != null) {
            MessageDialog d = currentDialog.get();
            if (d != null && d.isShowing()) {
                try {
                    d.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            currentDialog = null;
        }
        this.dialog = new MessageDialog(context);
        this.dialog.setCancelable(cancelable);
        // Always null here, so the new dialog always becomes the tracked one.
        if (currentDialog == null) {
            currentDialog = new WeakReference<>(this.dialog);
        }
        this.dialog.setTitle("消耗流量提醒");
        this.dialog.setMessage("当前为2G/3G/4G网络，继续浏览在线内容需要关闭“仅Wi-Fi联网”功能。");
        this.dialog.setButtonMode(0);
        this.dialog.setPositiveText(positiveBtName);
        this.dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Only informs the callback; the dialog stays open unless the callback dismisses
                // it.
                if (WifiOnlyDialog.this.callback != null) {
                    WifiOnlyDialog.this.callback.onOKClick();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
                int id = option.getId();
                // The toggle runs first, so the callback sees the updated preference and the
                // broadcast has already gone out.
                WifiOnlyDialog.this.toggleOfflineMode();
                if (WifiOnlyDialog.this.callback != null) {
                    WifiOnlyDialog.this.callback.onOptionClick(id);
                }
            }

            @Override
            public void onNegativeClick() {
                if (WifiOnlyDialog.this.callback != null) {
                    WifiOnlyDialog.this.callback.onCancelClick();
                    // Cleared after cancelling, so later clicks on this dialog reach no callback;
                    // the dialog is dismissed even when no callback was set.
                    WifiOnlyDialog.this.callback = null;
                }
                WifiOnlyDialog.this.dialog.dismiss();
            }
        });
    }

    /**
     * Flips the stored OFFLINE_MODE value and releases network services. It then shows a toast,
     * clears the audio settings' offline flag and broadcasts the net-mode-changed action so
     * receivers can react.
     */
    private void toggleOfflineMode() {
        boolean offlineMode = OfflinePreferences.getInstance().isOfflineMode();
        OfflinePreferences.getInstance().putBoolean("OFFLINE_MODE", !offlineMode);
        NetworkUtils.releaseServices();
        ToastUtils.show(this.context, "已关闭仅wifi联网功能，\n3G/4G/5G网络正常联网");
        AudioSettingsPreferences.getInstance().setOfflineMode(false);
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.net_mode_changed"));
    }

    public void show() {
        // Unlike the traffic dialog, it does nothing when the tracked reference is null or already
        // collected. It also does nothing when the tracked dialog is already showing or the
        // context is an Application.
        if (currentDialog == null || currentDialog.get() == null || currentDialog.get().isShowing()) {
            return;
        }
        if (this.context instanceof Application) {
            return;
        }
        this.dialog.show();
    }

    public void setCheckable(boolean checkable) {
        if (this.dialog != null) {
            this.dialog.setCheckable(checkable);
        }
    }

    public void setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public boolean isShowing() {
        if (this.dialog == null) {
            return false;
        }
        return this.dialog.isShowing();
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.dialog.setOnKeyListener(onKeyListener);
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dialog.setOnDismissListener(onDismissListener);
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public Context getContext() {
        return this.context;
    }
}

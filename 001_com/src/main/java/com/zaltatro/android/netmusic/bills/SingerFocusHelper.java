/*
 * Static helpers for the result of following or unfollowing a singer. They show a success or
 * failure toast, chosen by a boolean, and build the unfollow confirmation dialog.
 */
package com.zaltatro.android.netmusic.bills;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

public final class SingerFocusHelper {
    public static void showFocusResultToast(Context context, boolean focus) {
        // true selects the follow text and false the unfollow text; the two wrappers below each
        // fix one of these.
        int textRes = focus ? R.string.focus_singer_success : R.string.unfocus_singer_success;
        ToastUtils.showToast(context, context.getResources().getString(textRes));
    }

    public static void showFocusSuccess(Context context) {
        showFocusResultToast(context, true);
    }

    public static void showUnfocusSuccess(Context context) {
        showFocusResultToast(context, false);
    }

    /**
     * Uses the same true/false mapping as the success toast, but with the failure strings.
     */
    public static void showFocusFailureToast(Context context, boolean focus) {
        ToastUtils.showToast(context, context.getString(focus ? R.string.focus_singer_failed : R.string.unfocus_singer_failed));
    }

    public static PopDialog createUnfocusDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_unfocus_singer, null);
        PopDialog popDialog = new PopDialog(context);
        popDialog.setTitleVisible(true);
        // The later call wins, so the dialog ends up without a title.
        popDialog.setTitleVisible(false);
        popDialog.setButtonMode(2);
        // The inflated confirmation layout becomes the dialog's content.
        popDialog.onDecorViewShown(view);
        popDialog.setNegativeText(context.getString(R.string.unfocus_singer_cancel));
        popDialog.setPositiveText(context.getString(R.string.unfocus_singer_btn));
        // Returned without being shown; the caller must attach button actions and show it.
        return popDialog;
    }
}

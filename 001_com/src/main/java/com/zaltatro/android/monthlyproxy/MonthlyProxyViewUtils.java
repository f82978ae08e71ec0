package com.zaltatro.android.monthlyproxy;

import android.view.View;

import com.zaltatro.common.skin.SkinDrawables;

/** Looks of the monthly traffic package's dialogs. */
public class MonthlyProxyViewUtils {

    /** Gives a dialog's title bar the skin's primary colour; nothing for a missing bar. */
    public static void applyTitleBarStyle(View titleBar) {
        if (titleBar == null) {
            return;
        }
        titleBar.setBackgroundColor(SkinDrawables.primaryColor(titleBar.getContext()));
    }
}

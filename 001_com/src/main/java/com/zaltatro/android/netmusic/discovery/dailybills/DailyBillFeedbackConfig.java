/*
 * Reports whether the daily recommendation feedback feature is on, read from DailyBillSettings,
 * and offers a dialog check that never allows the dialog.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import android.content.Context;

import com.zaltatro.common.dialog8.DialogClickListener;

/**
 * 每日推荐页反馈功能配置
 */
public class DailyBillFeedbackConfig {

    /**
     * 反馈功能开关配置 key
     */
    private static final String KEY_FEEDBACK_ENABLED = "show_feedback_dialog";

    /**
     * 检查每日推荐页反馈功能是否启用
     *
     * @return true 如果功能已启用
     */
    public static boolean isFeedbackEnabled() {
        // A missing key reads as false, so the feature stays off unless the setting is stored.
        return DailyBillSettings.getInstance().getBoolean(KEY_FEEDBACK_ENABLED, false);
    }

    /**
     * 检查是否可以显示反馈弹窗，当前始终返回 false
     */
    public static boolean canShowFeedbackDialog(Context context, DialogClickListener dialogClickListener) {
        return false;
    }

}

/*
 * Shows short or long toast messages through one shared Toast, which is created once and reused,
 * so a new message replaces the previous text. Both show methods work only on the main thread.
 * They return null on other threads, when no toast exists and the context is null, or when the
 * text is blank. Errors thrown by show are reported through FeatureLog and swallowed.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.common.utils.ToastUtils;

/**
 * Toast类
 */
public class FxToast {

    private static Toast toast;

    /**
     * 确保toast可以使用
     *
     * @return toast是否可用
     */
    private static boolean ensureToast(Context context) {

        // The application context keeps the shared toast from holding an Activity.
        if (toast == null && context != null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }

        return toast != null;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 显示一个toast (保证toast一直只存在一个)
     *
     * @param text 文字
     * @return 返回一个toast
     */
    public static Toast showToast(Context context, String text) {
        // A null context still works once the shared toast exists.
        if (isMainThread() && ensureToast(context)) {
            if (isBlank(text)) {
                return null;
            } else {
                ToastUtils.setText(toast, text);
                toast.setDuration(Toast.LENGTH_SHORT);
                try {
                    toast.show();
                } catch (Throwable t) {
                    FeatureLog.reportIgnoredLog("尝试解决FxToastUtil#toast问题:" + t.toString());
                }
                return toast;
            }
        } else {
            return null;
        }
    }

    /**
     * 显示一个长toast (保证toast一直只存在一个)
     *
     * @param text 文字
     * @return 返回一个toast
     */
    public static Toast showLongToast(Context context, String text) {
        if (isMainThread() && ensureToast(context)) {
            if (isBlank(text)) {
                return null;
            } else {
                ensureToast(context);
                ToastUtils.setText(toast, text);
                toast.setDuration(Toast.LENGTH_LONG);
                try {
                    toast.show();
                } catch (Throwable t) {
                    FeatureLog.reportIgnoredLog("尝试解决FxToastUtil#toast问题:" + t.toString());
                }
                return toast;
            }
        } else {
            return null;
        }
    }

    /**
     * Null is not blank here: null gives false, while "  " gives true.
     */
    public static boolean isBlank(String str) {
        return str != null && TextUtils.isEmpty(str.trim());
    }
}

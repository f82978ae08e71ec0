/*
 * Shows a toast with the given text using the application context, so callers need no Context of
 * their own.
 */
package com.zaltatro.android.kuqun.playlist;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;

public class ToastUtil {
    public static void showToast(String text) {
        ToastUtils.show(KGCommonApplication.getContext(), text);
    }
}

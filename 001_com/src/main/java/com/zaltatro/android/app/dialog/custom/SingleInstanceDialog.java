/*
 * Keeps at most one showing dialog per non-empty key. A static map holds the latest attached
 * dialog for each key: on attach, any other dialog under that key that is still showing is
 * dismissed and replaced; on detach, the key is removed. Null or empty keys skip tracking.
 */
package com.zaltatro.android.app.dialog.custom;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

import java.util.HashMap;

/**
 * Dialog特殊处理，对应Dialog实例不能弹出多次
 */
public class SingleInstanceDialog extends MessageDialog {
    /**
     * Static, so it is shared by every instance in the process and holds each tracked dialog until
     * it detaches.
     */
    private static HashMap<String, SingleInstanceDialog> instances = new HashMap<String, SingleInstanceDialog>();
    private String key;

    public SingleInstanceDialog(Activity context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (TextUtils.isEmpty(key)) return;
        SingleInstanceDialog dialog = instances.get(key);
        // An exception from dismissing the earlier dialog is logged and does not stop this one
        // from registering.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        instances.put(key, this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (TextUtils.isEmpty(key)) return;
        instances.remove(key);
    }

}

/*
 * Provides a Dialog whose dismiss does nothing while its Activity context is finishing. An
 * IllegalArgumentException thrown by the platform dismiss is caught, and it is logged only when
 * DebugLog.isDebug is set.
 */
package com.zaltatro.common.dialog8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zaltatro.common.utils.DebugLog;

public class SafeDialog extends Dialog {
    protected Context mContext;

    public SafeDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public SafeDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    protected SafeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    public void dismiss() {
        // The finishing check applies only to Activity contexts; any other context always goes on
        // to dismiss.
        if (mContext != null && mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }
        try{
            super.dismiss();
        }catch (IllegalArgumentException e) {
            if(DebugLog.isDebug) DebugLog.log("dialog8", "dialog.dismiss() cast an Exception : " + e.toString());
        }
        
    }

}

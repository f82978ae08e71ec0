/*
 * Shows toasts from any thread: every public method narrows down to makeToastFull, which builds
 * and shows the toast at once on the main thread or posts that work to the main looper otherwise.
 * Callers on other threads therefore always get null back, and a failure in show is logged rather
 * than thrown.
 */
package com.zaltatro.fanxing.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltatro.fanxing.util.FeatureLog;

public class ToastUtils {

    public static Toast showShort(Context context, CharSequence txt) {
        return makeToast(context, txt, Toast.LENGTH_SHORT);
    }

    public static Toast showShortRes(Context context, int txtId) {
        return makeResToast(context, txtId, Toast.LENGTH_SHORT);
    }

    public static Toast showShortResWithGravity(Context context, int resId, int gravity) {
        return makeResToastWithGravity(context, resId, Toast.LENGTH_SHORT, gravity, 0, 0);
    }

    public static Toast showLong(Context context, CharSequence txt) {
        return makeToast(context, txt, Toast.LENGTH_LONG);
    }

    public static Toast showLongRes(Context context, int txtId) {
        return makeResToast(context, txtId, Toast.LENGTH_LONG);
    }

    public static Toast makeResToast(Context context, int txtId, int duration) {
        // A null context returns null before getString is reached.
        if (context == null)
            return null;

        return makeToast(context, context.getString(txtId), duration);
    }

    public static Toast makeToast(final Context context, final CharSequence txt, final int duration) {
        // Gravity 0 keeps the system's default position, and the offsets are then unused.
        return makeToastWithGravity(context, txt, duration, 0, 0, 0);
    }

    private static Toast makeResToastWithGravity(Context context, int txtId, int duration, int gravity, int xOffset, int yOffset) {
        return makeToastWithGravity(context, context.getString(txtId), duration, gravity, xOffset, yOffset);
    }

    private static Toast makeToastWithGravity(Context context, CharSequence txt, int duration, int gravity, int xOffset, int yOffset) {
        // The only caller of makeToastFull, always passing backgroundRes 0, so the background
        // branch never runs for toasts made here.
        return makeToastFull(context, txt, duration, gravity, xOffset, yOffset, 0);
    }

    private static Toast makeToastFull(final Context context, final CharSequence txt, final int duration, final int gravity, final int xOffset,
                                       final int yOffset, final int backgroundRes) {

        if (context == null) {
            return null;
        }

        // Comparing loopers tells whether this call is on the main thread; only then can the toast
        // be returned.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            final Toast toast = Toast.makeText(context, txt, duration);
            if (gravity != 0)
                toast.setGravity(gravity, xOffset, yOffset);
            if (backgroundRes != 0)
                toast.getView().setBackgroundResource(backgroundRes);

            try {
                toast.show();
            } catch(Throwable e){
            	// Errors from show are reported to FeatureLog and swallowed.
            	FeatureLog.reportIgnoredLog("尝试解决ToastUtils#toast问题:" + e.toString());
            }
            return toast;
        }

        // The toast is built inside the posted task, so it is created on the main thread and the
        // caller cannot reach or cancel it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, txt, duration);
                if (gravity != 0)
                    toast.setGravity(gravity, xOffset, yOffset);
                if (backgroundRes != 0)
                    toast.getView().setBackgroundResource(backgroundRes);
                
                try {
                	toast.show();
                } catch (Throwable e){
                	FeatureLog.reportIgnoredLog("尝试解决ToastUtils#toast问题:" + e.toString());
                }
            }
        });

        // Null here because the toast does not exist yet when the call returns.
        return null;
    }
}

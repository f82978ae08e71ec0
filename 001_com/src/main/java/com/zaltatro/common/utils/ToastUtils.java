package com.zaltatro.common.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * The app-wide toast helper. It extends the Fanxing ToastUtils, whose makeToast shows the toast on
 * the main thread (posting there from other threads), and adds the names that the app calls.
 */
public class ToastUtils extends com.zaltatro.fanxing.util2.ToastUtils {

	/**
	 * From Android 9 a Toast object that was shown once is not shown again, so callers create a new
	 * one each time there.
	 */
	public static boolean canReuseToast() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
	}

	/** A toast that is made but not shown; gravity 0 keeps the default placement. */
	public static Toast makeText(Context context, int duration, String text, int gravity) {
		Toast toast = Toast.makeText(context, text, duration);
		if (gravity != 0) {
			toast.setGravity(gravity, 0, 0);
		}
		return toast;
	}

	/** A short toast placed at the gravity, yOffset pixels from that edge. */
	public static Toast showToastAt(Context context, String text, int gravity, int yOffset) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, yOffset);
		toast.show();
		return toast;
	}

	public static void setText(Toast toast, CharSequence text) {
		if (toast != null) {
			toast.setText(text);
		}
	}

	public static void setText(Toast toast, int resId) {
		if (toast != null) {
			toast.setText(resId);
		}
	}

	public static Toast show(Context context, String text) {
		return showShort(context, text);
	}

	public static Toast show(Context context, int resId) {
		return showShortRes(context, resId);
	}

	public static Toast showShort(Context context, int resId) {
		return showShortRes(context, resId);
	}

	public static Toast showToast(Context context, String text) {
		return showShort(context, text);
	}

	public static Toast showToast(Context context, int resId) {
		return showShortRes(context, resId);
	}

	/** The success flag only tells callers' outcomes apart; both show the text the same way. */
	public static Toast showToast(Context context, boolean success, String text) {
		return showShort(context, text);
	}

	public static Toast showResultToast(Context context, String text) {
		return showShort(context, text);
	}

	public static Toast showResultToast(Context context, boolean success, String text) {
		return showToast(context, success, text);
	}

	public static Toast showSuccess(Context context, String text) {
		return showToast(context, true, text);
	}

	public static Toast showError(Context context, String text) {
		return showToast(context, false, text);
	}

	public static Toast showError(Context context, int resId) {
		return showError(context, context.getString(resId));
	}

	public static Toast showFailMessage(Context context, String text) {
		return showToast(context, false, text);
	}

	public static Toast showMessage(Context context, String text) {
		return showShort(context, text);
	}

	public static Toast showTextToast(Context context, String text) {
		return showShort(context, text);
	}

	public static Toast showResToast(Context context, int resId) {
		return showShortRes(context, resId);
	}

	public static Toast showRes(Context context, int resId) {
		return showShortRes(context, resId);
	}

	public static Toast showToastRes(Context context, int resId) {
		return showShortRes(context, resId);
	}

	public static Toast showToastById(Context context, int resId) {
		return showShortRes(context, resId);
	}

	public static Toast showText(Context context, String text) {
		return showShort(context, text);
	}

	public static Toast showTextWithIcon(Context context, boolean success, String text) {
		return showToast(context, success, text);
	}

	/** A short toast shown only in a debug run; otherwise nothing is shown and null is returned. */
	public static Toast showDebugToast(Context context, String text) {
		return DebugLog.isDebug() ? showShort(context, text) : null;
	}
}

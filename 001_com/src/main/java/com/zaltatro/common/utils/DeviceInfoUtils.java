/*
 * Tells device makers apart using build constants and reads the full display size in pixels. Every
 * maker check except the first matches fixed substrings in the lower-cased brand; the first
 * compares the manufacturer case-insensitively.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

public class DeviceInfoUtils {

	/**
	 * Lower-cased once at class load; contains() also accepts any brand that merely includes the
	 * name.
	 */
	private static final String brandLower = Build.BRAND.toLowerCase();

	public static boolean isXiaomi() {
		return Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
	}

	public static boolean isVivo() {
		return brandLower.contains("vivo");
	}

	public static boolean isOppoOrRealme() {
		return brandLower.contains("oppo") || brandLower.contains("realme");
	}

	public static boolean isHuaweiOrHonor() {
		return brandLower.contains("huawei") || brandLower.contains("honor");
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics measures the whole display, system bars included, in its current
		// rotation, so width and height swap when the device turns.
		display.getRealMetrics(dm);
		return dm.heightPixels;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getRealMetrics(dm);
		return dm.widthPixels;
	}
}

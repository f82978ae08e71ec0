package com.zaltatro.common.widget.base;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DeviceUtils;

/** The soft navigation bar of the device, asked with the application's context. */
public class NavigationBarCompat {

    public static boolean hasNavigationBar() {
        return DeviceUtils.hasNavigationBar(KGCommonApplication.getContext());
    }

    public static int getNavigationBarHeight() {
        return DeviceUtils.getNavigationBarHeight(KGCommonApplication.getContext());
    }

    /** The bar is on screen when the display's full height exceeds the height apps may use. */
    public static boolean isNavigationBarShown() {
        WindowManager wm = (WindowManager) KGCommonApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return real.y > usable.y || real.x > usable.x;
    }
}

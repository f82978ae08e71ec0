package com.zaltatro.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * Immersive full-screen for pages that draw under the system bars (the player page): the
 * navigation bar is hidden and comes back on a swipe from the edge.
 */
public class ImmersionUtil {

    private ImmersionUtil() {
    }

    /** Immersive mode needs Android 4.4. */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Applies immersive mode to the context's activity: showStatusBar keeps the status bar shown,
     * sticky lets the hidden bars come back only for a moment on a swipe.
     */
    public static void apply(Context context, boolean showStatusBar, boolean sticky) {
        if (!isEnabled() || !(context instanceof Activity)) {
            return;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (!showStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        flags |= sticky ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_IMMERSIVE;
        decor.setSystemUiVisibility(flags);
    }
}

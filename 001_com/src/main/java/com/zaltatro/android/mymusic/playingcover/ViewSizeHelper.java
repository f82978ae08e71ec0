/*
 * Computes icon sizes in pixels from fixed dp values. Each size is converted once and kept in a
 * static field. Each getter then subtracts a status-bar offset, which is read from a dimension
 * resource and doubled. isLowResolution separately reports whether the screen counts as low
 * resolution.
 */
package com.zaltatro.android.mymusic.playingcover;

import android.content.Context;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;

public class ViewSizeHelper {
    private static int statusBarOffset = 0;

    private static Boolean lowResolution = null;

    public static boolean isLowResolution() {
        if(lowResolution == null) {
            // The result is cached, and widths up to 1024 count as low resolution.
            int width = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
            lowResolution = width <= 1024;
        }
        return lowResolution;
    }

    /**
     * A cached 0 means the size has not been computed yet. Example: if 25 dp converts to 75 px and
     * the offset is 40 px, the result is 35. The result goes negative when the offset is larger
     * than the icon size.
     */
    public static int getIconSize25(Context context) {
        if(iconSize25 == 0) {
            iconSize25 = DisplayUtils.dip2px(context, 25f);
        }
        return iconSize25 -getStatusBarOffset(context) ;
    }
    private static int iconSize25=0;

    /**
     * Uses the same caching and offset as getIconSize25, for 22.5 dp.
     */
    public static int getIconSize225(Context context) {

        if(iconSize225 == 0) {
            iconSize225 = DisplayUtils.dip2px(context, 22.5f);
        }
        return iconSize225-getStatusBarOffset(context) ;
    }

    private static int iconSize225=0;
    public static int getIconSize22(Context context) {

        if(iconSize22 == 0) {
            iconSize22 = DisplayUtils.dip2px(context, 22f);
        }
        return iconSize22-getStatusBarOffset(context) ;
    }
    private static int iconSize22=0;

    public static int getIconSize145(Context context) {
        if(iconSize145 == 0) {
            iconSize145 = DisplayUtils.dip2px(context, 14.5f);
        }
        return iconSize145-getStatusBarOffset(context) ;
    }

    private static int iconSize145 = 0;

    /**
     * The offset is read with the first context passed in and reused for every later context. A
     * resource value of 0 is read again on each call.
     */
    private static int getStatusBarOffset(Context context) {
        if (statusBarOffset == 0) {
            statusBarOffset = context.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.hw_20px_height) * 2;
        }
        return statusBarOffset;
    }

}

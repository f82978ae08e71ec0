/*
 * Computes pixel sizes for theme grid, preview and large items from the screen width, each
 * returned as {width, height}. Heights keep a tall ratio near 1.777, given as 1.777 or 314/177.
 */
package com.zaltatro.android.skin.utils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtils;

public class ThemeSizeUtils {
    public static int getColumnCount() {
        // The column count is fixed at 3.
        int minColumnCount = 3;
        return minColumnCount;
    }

    public static int[] getThemeItemSize() {
        int marginPx = DisplayUtils.dip2px(KGApplication.getContext(), 0.0F);
        int itemWidth = DisplayUtils.getScreenSize(KGApplication.getContext())[0];
        int ccount = getColumnCount();
        // Leaves 4 px between columns; a 1080 px screen gives (1080 - 2*4)/3 = 357 wide and
        // (int)(357*1.777) = 634 high.
        itemWidth = (itemWidth - (ccount - 1) * 4) / ccount;
        int itemHeight = (int) (itemWidth * 1.777);
        int[] size = new int[]{itemWidth + marginPx, itemHeight + marginPx};
        return size;
    }

    public static int[] getPreviewItemSize() {
        int marginPx = 0;
        int itemWidth = DisplayUtils.getScreenSize(KGApplication.getContext())[0] - 12;
        int itemHeight;
        // For a 1080 px screen: 1068/4 = 267 wide, and 314*267/177 = 473 high in integer division.
        itemWidth = itemWidth / 4;
        itemHeight = 314 * itemWidth / 177;
        int[] size = new int[]{itemWidth + marginPx, itemHeight + marginPx};
        return size;
    }

    /**
     * 计算大尺寸主题项的宽高
     */

    public static int[] getLargeItemSize() {
        int marginPx = 0;
        int itemWidth = DisplayUtils.getScreenSize(KGApplication.getContext())[0] - 12;
        int itemHeight;
        // For a 1080 px screen: (int)(1068/3.5) = 305 wide and 314*305/177 = 541 high.
        itemWidth = (int) (itemWidth / 3.5f);
        itemHeight = 314 * itemWidth / 177;
        int[] size = new int[]{itemWidth + marginPx, itemHeight + marginPx};
        return size;
    }
}

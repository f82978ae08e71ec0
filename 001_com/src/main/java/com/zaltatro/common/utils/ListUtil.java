package com.zaltatro.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.ResourceIds;

/**
 * Fits a page's common title bar below a status bar drawn over the content (API 19 and up).
 */
public class ListUtil {

    /** The activity's common title bar grows by statusBarHeight and its content moves down by as much. */
    public static void applyStatusBar(Activity activity, int statusBarHeight) {
        View titleBar = activity == null ? null : activity.findViewById(ResourceIds.Id.common_title_bar);
        if (titleBar == null || statusBarHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            titleBar.setLayoutParams(lp);
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }
}

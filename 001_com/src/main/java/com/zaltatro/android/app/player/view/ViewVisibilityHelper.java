package com.zaltatro.android.app.player.view;

import android.view.View;

/** Sets one visibility on several views at once; null views (and a null array) are skipped. */
public class ViewVisibilityHelper {

    public static void setVisibility(int visibility, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}

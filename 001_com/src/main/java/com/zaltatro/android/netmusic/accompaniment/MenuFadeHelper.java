/*
 * Plays a one-shot fade-in on the accom menu item's view when a pending flag is set.
 */
package com.zaltatro.android.netmusic.accompaniment;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.common.ResourceIds;

public class MenuFadeHelper {

    private static boolean pendingFade;
    /**
     * Loaded on first use from that view's context, then reused for every later item.
     */
    private static Animation fadeAnimation;

    // 不做任何处理
    public static void setPendingFade(boolean value) {
    }

    public static void playFadeIn(MenuItem item, View itemView) {
        if (item == null)
            return;

        if (itemView == null)
            return;

        // Any other item, or a null item or view, returns without touching the flag.
        if (item.getItemId() != ResourceIds.Id.pop_rightmenu_accom)
            return;

        if (!pendingFade)
            return;

        if (fadeAnimation == null)
            fadeAnimation = AnimationUtils.loadAnimation(itemView.getContext(),
                    ResourceIds.Anim.menu_item_fade_in);
        itemView.startAnimation(fadeAnimation);
        // Clearing the flag means each raising of it yields at most one fade.
        pendingFade = false;
    }
}

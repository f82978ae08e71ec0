package com.zaltatro.android.app.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers of the player page: puts views back in their default state, reads a view's colour
 * and lets one view follow another's visibility.
 */
public class PlayerViewUtil {

    /** The default state of the page's views: shown and opaque (PlayerUtils.setViewsVisible hides them). */
    public static void updateViewsDefault(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1.0F);
            }
        }
    }

    /**
     * The text of the radio panel's entry for the kuqun entry type that the playback service
     * reports: 0 (no kuqun room) has no entry, so the panel hides it.
     */
    public static String getEntryText(int type) {
        return type == 0 ? "" : "进入房间";
    }

    /** The play state the page shows through the accompaniment button: whether it is shown. */
    public static boolean getPlayState(View button) {
        return button != null && button.getVisibility() == View.VISIBLE;
    }

    /** The view's background colour, or transparent when its background is not a plain colour. */
    public static int getViewColor(View view) {
        Drawable background = view == null ? null : view.getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        return Color.TRANSPARENT;
    }

    /** Shows or hides target as source is shown or hidden (a badge that follows its button). */
    public static void syncVisibility(View source, View target) {
        if (source != null && target != null) {
            target.setVisibility(source.getVisibility());
        }
    }
}

package com.zaltatro.android.app.player.domain.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/** Helpers for the player's menus and the screens they open. */
public class PlayerMenuUtils {

    /**
     * Shows the bitmap (the player page's blurred background, handed on to the next screen) as the
     * view's background; with no bitmap the view keeps its own.
     */
    public static void setBackground(View view, Bitmap bitmap) {
        if (view == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}

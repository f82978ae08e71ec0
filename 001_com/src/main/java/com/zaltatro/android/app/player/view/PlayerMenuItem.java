package com.zaltatro.android.app.player.view;

import android.graphics.Bitmap;
import android.view.View;

/**
 * An entry of the player's more-menu: its title and icon, a subtitle (such as the album or singer
 * name) and whether it can be used; a click goes to its listener.
 */
public class PlayerMenuItem {

    public interface OnItemClickListener {
        void onItemClick(View v, PlayerMenuItem item);
    }

    private final int titleRes;
    private final int iconRes;
    private final OnItemClickListener listener;
    private String subTitle;
    private boolean enable = true;
    private Bitmap iconBitmap;

    public PlayerMenuItem(int titleRes, int iconRes, OnItemClickListener listener) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /** An image (a singer avatar, a playlist cover) shown instead of the icon; null shows the icon. */
    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Hands a click on the entry's view to the listener, unless the entry is disabled. */
    public void performClick(View v) {
        if (enable && listener != null) {
            listener.onItemClick(v, this);
        }
    }
}

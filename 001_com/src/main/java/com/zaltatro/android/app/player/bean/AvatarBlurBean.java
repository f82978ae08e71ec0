package com.zaltatro.android.app.player.bean;

import android.graphics.Bitmap;

/**
 * One pass of the player page's background over the singer's avatar: the avatar, whether it is
 * the default one, its blurred copy and the theme colours picked from it.
 */
public class AvatarBlurBean {
    public Bitmap source;
    public boolean isDefault;
    public Bitmap blurred;
    public boolean isProcessed;
    public ThemeColors colors;
}

package com.zaltatro.android.app.playbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.widget.playbar.KGMiniPlayingBarAvatarImageView;

/**
 * The rotating cover of the playing bar. A new cover fades in when asked to.
 */
public class KGPlayingBarAvatarImageView extends KGMiniPlayingBarAvatarImageView {

    private static final long FADE_DURATION = 300L;

    public KGPlayingBarAvatarImageView(Context context) {
        super(context);
    }

    public KGPlayingBarAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPlayingBarAvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAvatar(Drawable drawable, boolean fadeIn) {
        setImageDrawable(drawable);
        if (fadeIn) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_DURATION).start();
        }
    }

    public void setAvatar(Bitmap bitmap, boolean fadeIn) {
        setAvatar(new BitmapDrawable(getResources(), bitmap), fadeIn);
    }
}

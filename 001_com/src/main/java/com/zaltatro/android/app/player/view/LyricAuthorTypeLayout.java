package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * The badge behind a lyric author's role: a rounded outline in the skin's widget colour for the
 * lyric's creator (type 0) and in the secondary text colour for a contributor (type 1), matching
 * the role text that the list sets.
 */
public class LyricAuthorTypeLayout extends FrameLayout {
    private final GradientDrawable badge = new GradientDrawable();

    public LyricAuthorTypeLayout(Context context) {
        this(context, null);
    }

    public LyricAuthorTypeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricAuthorTypeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        badge.setCornerRadius(10 * getResources().getDisplayMetrics().density);
        setBackground(badge);
        setLyricType(1);
    }

    /** 0 the creator, 1 a contributor. */
    public void setLyricType(int type) {
        SkinColorType colorType = type == 0 ? SkinColorType.COMMON_WIDGET : SkinColorType.SECONDARY_TEXT;
        int strokeWidth = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        badge.setStroke(strokeWidth, SkinEngine.getInstance().getColorByType(colorType));
        invalidate();
    }
}

/*
 * A LinearLayout that, once skinning is turned on by the skin_enable attribute or setSkinEnable,
 * gets a transparent rectangle as its background on each applySkin call, so whatever lies behind
 * it shows through.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;

public class CommentEditContainerBgLinearLayout extends LinearLayout implements SkinAware{


    // 是否支持皮肤标志
    private boolean skinEnabled = false;

    private Drawable background;

    public CommentEditContainerBgLinearLayout(Context context) {
        this(context, null);
    }

    public CommentEditContainerBgLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentEditContainerBgLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // applySkin runs here only when the view is inflated with attributes, and it only acts if
        // skin_enable was true.
        if (attrs != null) {
            boolean skinEnabled = attrs
                    .getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "skin_enable", false);
            if (skinEnabled) {
                this.skinEnabled = true;
            }
            applySkin();
        }
    }

    @Override
    public void applySkin() {
        if (skinEnabled){
            // A new drawable is built on every call; the field holds only the latest one.
            background = createBackground();
            setBackgroundDrawable(background);
        }
    }

    private Drawable createBackground(){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.TRANSPARENT);
        return drawable;
    }

    /**
     * 是否使用皮肤
     */
    public void setSkinEnable(boolean enable) {
        // This only stores the flag; call applySkin afterwards for it to take effect. Disabling
        // does not remove a background already set.
        this.skinEnabled = enable;
    }
}

/*
 * A RelativeLayout that, with skinning enabled, stacks the skin's MAIN page background under a
 * solid rectangle in the SkinColors.getMsgLabelShadow colour. Skinning is switched on by the
 * app-namespace skin_enable attribute or by setSkinEnable, and applySkin builds the layers.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 皮肤相关的背景控件
 */
public class CommentBgRelativeLayout extends RelativeLayout implements SkinAware {
    // 是否支持皮肤标志
    private boolean skinEnabled = false;

    // 皮肤受影响的背景layer
    private Drawable bgLayer;

    public CommentBgRelativeLayout(Context context) {
        this(context, null);
    }

    public CommentBgRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentBgRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only inflation with attributes applies the skin here. A view built in code with the
        // one-argument constructor gets no skinned background until applySkin is called.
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
        if (skinEnabled) {
            // The overlay is created once and reused, so its colour is fixed at the first call.
            // The MAIN page background is fetched again on every call.
            if (bgLayer == null) {
                bgLayer = createGradientBackground();
            }
            Drawable mainSkinDrawable = getMainSkinDrawable();
            // Later layers draw on top, so the shadow rectangle covers the page background.
            setBackgroundDrawable(new LayerDrawable(new Drawable[] { mainSkinDrawable, bgLayer }));
        }
    }

    private Drawable createGradientBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(SkinColors.getMsgLabelShadow());
        return drawable;
    }

    private Drawable getMainSkinDrawable() {
        return SkinEngine.getInstance().getPageBackground(SkinPage.MAIN);
    }

    /**
     * 是否使用皮肤
     */
    public void setSkinEnable(boolean enable) {
        // This only stores the flag, so applySkin must run afterwards for the background to
        // change. Disabling leaves the current background in place.
        this.skinEnabled = enable;
    }

}

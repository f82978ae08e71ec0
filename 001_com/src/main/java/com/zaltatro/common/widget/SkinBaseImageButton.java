/*
 * Gives an ImageView's drawable a tint color from the skin engine, plus an alpha that drops while
 * the view is pressed, focusable or selected. The colors and factors come from XML or from
 * setResourceAndColor. updateColorFilter and updateAlpha both act on the cached currentDrawable,
 * so the filter must be refreshed first whenever the drawable changes. applySkin runs both methods
 * again when the skin changes.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;

public class SkinBaseImageButton extends ImageView implements SkinAware {

    /**
     * Multiplier on 255 used while the view is in the pressed state; 0.3 by default.
     */
    private float alphaFactorPressed;
    private float alphaFactor;
    private int normalColor;
    /**
     * Skin color name looked up in SkinEngine; normalColor is used when the lookup falls back.
     */
    private String normalString;

    private ColorFilter colorFilter;
    private Drawable currentDrawable;

    public SkinBaseImageButton(Context context) {
        this(context, null);
    }

    public SkinBaseImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBaseImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray sibAttrs = context.obtainStyledAttributes(attrs, ResourceIds.styleable.SkinImageButton, defStyle, 0);

        alphaFactor = sibAttrs.getFloat(ResourceIds.styleable.SkinImageButton_alphaFactor, 1F);
        alphaFactorPressed = sibAttrs.getFloat(ResourceIds.styleable.SkinImageButton_alphaFactorPressed, 0.3F);
        normalColor = sibAttrs.getInt(ResourceIds.styleable.SkinImageButton_normalColor, 0);
        normalString = sibAttrs.getString(ResourceIds.styleable.SkinImageButton_normalStr);

        // super has already loaded any XML image, so the filter and alpha apply to that drawable.
        // With no image both calls do nothing.
        updateColorFilter();
        updateAlpha();
        sibAttrs.recycle();
    }

    /**
     * alphaFactor is left unchanged here; only the pressed factor and the colors are replaced.
     */
    public void setResourceAndColor(int resId, float alphaFactorPressed, int normalColor, String normalStr) {
        this.alphaFactorPressed = alphaFactorPressed;
        this.normalColor = normalColor;
        this.normalString = normalStr;
        final Resources r = getResources();
        setImageDrawable(r.getDrawable(resId));
        updateColorFilter();
        updateAlpha();
    }

    private void updateColorFilter() {
        // Re-reads the current image on each call, so a drawable set later through
        // setImageDrawable is picked up the next time this runs.
        currentDrawable = getDrawable();
        if (currentDrawable != null) {
            int skinColor = SkinEngine.getInstance().getColorWithFallback(normalString, normalColor);
            colorFilter = SkinEngine.getInstance().createTintFilter(skinColor);
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other users of the same resource.
            currentDrawable.mutate().setColorFilter(colorFilter);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // if redraw image pressed state, invoke this method
        updateAlpha();
    }

    private void updateAlpha() {
        // isFocusable counts as pressed, so a focusable button always shows the dimmed alpha.
        boolean press = isPressed() || isFocusable() || isSelected();
        if (DebugLog.enabled) {
            DebugLog.log("skin_tools", "stateChange: " + press);
        }

        if (currentDrawable != null) {
            // Example: alphaFactorPressed 0.3 and alphaFactor 1 give (int)(255*0.3) = 76 when
            // pressed and 255 otherwise. With alphaFactor 0.5 the values become 38 and 127.
            int baseAlpha = press ? (int) (255 * alphaFactorPressed) : 255;
            currentDrawable.mutate().setAlpha((int) (baseAlpha * alphaFactor));
        }
    }

    @Override
    public void applySkin() {
        currentDrawable = getDrawable();
        if (currentDrawable == null) {
            return;
        }
        updateColorFilter();
        updateAlpha();
    }

}

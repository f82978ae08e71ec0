/*
 * Draws its child views as a tag-like toggle whose look follows a single color: an outlined
 * transparent rounded box with colored text at rest, and a filled box with white text when active.
 * setColor stores the color, builds the two tint filters through SkinEngine and rebuilds both
 * backgrounds. applyStateColors then gives each child its filter, background and text color. It
 * reruns whenever the drawable state changes, the skin is applied, invalidate is called or
 * setFocus changes the extra focus flag.
 */
package com.zaltatro.android.netmusic.bills.singer.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class DiscoverySingerDetailInverseRelativeLayout extends RelativeLayout implements SkinAware {
    private GradientDrawable normalBackground;
    private ColorFilter normalFilter;
    private ColorFilter pressedFilter;
    private GradientDrawable selectedBackground;
    private int color;
    /**
     * Manual active flag set through setFocus; while true the view counts as active even when it
     * is not pressed, selected or focused.
     */
    private boolean focusFlag=false;

    public DiscoverySingerDetailInverseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Both backgrounds are created once and reshaped in place by updateDrawables, so later
        // color changes reuse the same drawable instances.
        this.selectedBackground=new GradientDrawable();
        this.normalBackground=new GradientDrawable();
    }

    public DiscoverySingerDetailInverseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.selectedBackground=new GradientDrawable();
        this.normalBackground=new GradientDrawable();
    }

    /**
     * Both shapes share 4dp corners and a 2px stroke in the current color, and only the fill
     * differs. For a color of 0xFFFF0000 the rest shape is a red outline on a transparent fill and
     * the active shape is solid red.
     */
    private void updateDrawables() {
        this.selectedBackground.setCornerRadius(DisplayUtils.dip2px(getContext(), 4.0F));
        this.selectedBackground.setStroke(2, this.color);
        this.selectedBackground.setColor(this.color);

        this.normalBackground.setCornerRadius(DisplayUtils.dip2px(getContext(), 4.0F));
        this.normalBackground.setStroke(2, this.color);
        this.normalBackground.setColor(Color.TRANSPARENT);
    }

    public void setColor(int color) {
        this.color = color;

        SkinEngine skinEngine = SkinEngine.getInstance();
        this.normalFilter = skinEngine.createTintFilter(color);
        skinEngine = SkinEngine.getInstance();
        this.pressedFilter = skinEngine.createTintFilter(color);
        updateDrawables();
    }

    /**
     * The view is active when it is pressed, selected or focused, or when focusFlag is set. When
     * active, ImageViews get pressedFilter and TextViews get the filled background and white text;
     * otherwise they get normalFilter, the outlined background and the stored color. Nothing is
     * changed in the layout editor preview.
     */
    private void applyStateColors() {
        if (isInEditMode())
            return;

        for (int i=0; i<this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if ((child instanceof ImageView)) {
               ((ImageView)child).getDrawable().setColorFilter(!isPressed() && !isSelected() && !isFocused() && !focusFlag ? normalFilter : pressedFilter);
            }
            if ((child instanceof TextView) ) {
                selectedBackground.setColorFilter(normalFilter);
                normalBackground.setColorFilter(normalFilter);
                child.setBackgroundDrawable(!isPressed() && !isSelected() && !isFocused() && !focusFlag ? normalBackground : selectedBackground);

                // A color of 0, which is the value before setColor first runs, leaves the text
                // color as it is.
                if(color!=0)
                    ((TextView)child).setTextColor(!isPressed() && !isSelected() && !isFocused() && !focusFlag ? color : Color.WHITE);
            }

        }
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        applyStateColors();
    }

    @Override
    public void applySkin() {
        updateDrawables();
        applyStateColors();
    }

    public void setFocus(boolean isFocused){
        this.focusFlag=isFocused;
        applyStateColors();
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
        applySkin();
    }
}

/*
 * Mirrors this layout's pressed state onto its descendants and recolours text-view compound
 * drawables to match. On each drawable state change it walks the child tree recursively. Image
 * buttons and text views take the pressed flag, nested view groups are searched further, and any
 * other view is left alone.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.KGPressedInnerRelativeLayout;
import com.zaltatro.modulefm.R;

/**
 * Used to make the selector show correct
 *
 */
public class FMPressedInnerRelativeLayout extends KGPressedInnerRelativeLayout {

    public FMPressedInnerRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FMPressedInnerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private RectF rect;
    private Canvas canvas;
    private ColorFilter pressedFilter;

    private void init(){
        rect=new RectF();
        canvas=new Canvas();

        pressedFilter=SkinEngine.createTintFilter(getResources().getColor(R.color.fm_list_item_menu_img_pressed));
        setStateChangedEnable(false);
    }

    /**
     * Recursive and returns at once for an empty group. Checks run in the order ImageButton,
     * TextView, ViewGroup, so a view matching an earlier type is never descended into.
     */
    protected void applyPressedState(ViewGroup v) {
        boolean pressed = isPressed();

        final int count = v.getChildCount();
        if (count == 0) return;
        for (int i = 0; i < count; i++) {

            if (v.getChildAt(i) instanceof ImageButton) {
                ((ImageButton) v.getChildAt(i)).setPressed(pressed);

            }else if (v.getChildAt(i) instanceof TextView) {
                TextView txt = ((TextView)v.getChildAt(i));
                txt.setPressed(pressed);
                // All four compound drawables are checked and null slots skipped. Pressed uses a
                // MULTIPLY filter with the pressed colour. Otherwise the tint filter built from -1
                // replaces it, so releasing undoes the pressed colour.
                Drawable[] ds = txt.getCompoundDrawables();
                for (int j = 0; j < ds.length; j++) {
                    Drawable drawable = ds[j];
                    if (drawable != null) {
                        if (txt.isPressed()) {
                            drawable.setColorFilter(
                                    getResources().getColor(
                                            R.color.fm_list_item_menu_img_pressed),
                                    PorterDuff.Mode.MULTIPLY);
                        } else {
                            drawable.setColorFilter(SkinEngine.createTintFilter(-1));

                        }
                    }

                }
            }
            else if (v.getChildAt(i) instanceof ViewGroup)
                applyPressedState((ViewGroup) v.getChildAt(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs after super so that isPressed() already reflects the layout's new state when the
        // children are updated.
        applyPressedState(this);
    }

}

package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * A header entry: an icon over a line of text (android:text, android:textSize), the icon taken
 * from the current skin by its resource name so that updateSkin follows a skin change, and a red
 * dot at the icon's top right while it is set visible.
 */
public class SkinLayoutWithIconAndDesc extends LinearLayout {

    private final ImageView iconView;
    private final TextView descView;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int skinDrawableId;
    private boolean redDotVisible;

    public SkinLayoutWithIconAndDesc(Context context) {
        this(context, null);
    }

    public SkinLayoutWithIconAndDesc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinLayoutWithIconAndDesc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setWillNotDraw(false);
        dotPaint.setColor(0xFFFF3B30);
        iconView = new ImageView(context);
        descView = new TextView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(descView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.textSize, android.R.attr.src, android.R.attr.text});
        int textSize = a.getDimensionPixelSize(0, 0);
        if (textSize > 0) {
            applyTextSize(descView, textSize);
        }
        descView.setText(a.getText(2));
        skinDrawableId = a.getResourceId(1, 0);
        a.recycle();
        updateSkin();
    }

    /** Sets the description's size from a pixel size; subclasses choose the unit it is read in. */
    protected void applyTextSize(TextView textView, int textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setSkinDrawableId(int resId) {
        skinDrawableId = resId;
    }

    /** Shows the skin's version of the icon set by setSkinDrawableId again. */
    public void updateSkin() {
        if (skinDrawableId != 0) {
            String name = getResources().getResourceEntryName(skinDrawableId);
            iconView.setImageDrawable(SkinEngine.getInstance().getDrawable(name, skinDrawableId));
        }
    }

    public void setDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public Drawable getDrawable() {
        return iconView.getDrawable();
    }

    public void setRedDotVisible(boolean visible) {
        redDotVisible = visible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (redDotVisible) {
            float radius = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(iconView.getRight() - radius, iconView.getTop() + radius, radius, dotPaint);
        }
    }
}

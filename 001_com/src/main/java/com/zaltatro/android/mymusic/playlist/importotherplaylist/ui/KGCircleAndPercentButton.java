/*
 * Button that can take a width equal to a percentage of the screen width, rounds its
 * GradientDrawable background into a pill shape, and drops its alpha to 0.3 while pressed,
 * focused, selected or in disable mode. The percentage comes from the styled attribute read in the
 * two XML constructors. The plain constructor leaves it at 0, so normal measuring applies.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.viper.R;

public class KGCircleAndPercentButton extends Button {
    private int percentWidth = 0;
    private boolean disabled = false;
    /**
     * When false, state changes leave the alpha alone; setDisableMode still sets it.
     */
    public boolean dimWhenInactive = true;

    public KGCircleAndPercentButton(Context context) {
        super(context);
    }

    public KGCircleAndPercentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KGCircleAndPercentButton);
        // Reads index 0 of the styleable with a default of 0; a value of 0 or less keeps the
        // parent's measure spec in onMeasure.
        this.percentWidth = a.getInteger(0,0);
        a.recycle();
    }

    public KGCircleAndPercentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KGCircleAndPercentButton);
        this.percentWidth = a.getInteger(0,0);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (dimWhenInactive)
            setAlpha((isPressed() || isFocused() || isSelected() || disabled) ? 0.3f : 1.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getResources().getDisplayMetrics().widthPixels;
if (percentWidth > 0) {
    // Uses the full display width rather than the parent's spec: with a 1080 px screen and
    // percentWidth 80 the width is 864 px, and super.onMeasure then measures with that exact
    // width.
    int recommendedWidth = widthSize * percentWidth / 100;
    int recommendedHeight = getMeasuredHeight();
    setMeasuredDimension(recommendedWidth, recommendedHeight);
    super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize * percentWidth / 100, MeasureSpec.EXACTLY), heightMeasureSpec);
} else {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

}

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getMeasuredHeight() / 2;
        // The background must be a GradientDrawable, or this cast throws ClassCastException. The
        // radius is half the measured height, so a button 120 px tall gets 60 px corners and fully
        // round ends.
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        gradientDrawable.setCornerRadius(height);
        setBackgroundDrawable(gradientDrawable);

    }

    public void setDisableMode(boolean b) {
        disabled = b;
        // Applies the alpha at once, because changing this flag alone does not trigger
        // drawableStateChanged.
        setAlpha((isPressed() || isFocused() || isSelected() || disabled) ? 0.3f : 1.0f);
    }
}

/*
 * A vertical, centred icon-over-label control built in code rather than inflated. It holds a 23 dp
 * square icon stretched with FIT_XY and, 4 dp below it, a 12 dp white label sized to its content.
 * setText and setImageDrawable forward to these two children, so initView must have run before
 * either is called, which every constructor ensures.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.utils.DeviceUtils;

public class SpecialFunctionTextView extends AlphaLinearLayout {

    /**
     * Protected so subclasses can reach the icon directly.
     */
    protected ImageView icon;
    private TextView label;

    public SpecialFunctionTextView(Context context) {
        super(context);
        initView();
    }

    public SpecialFunctionTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpecialFunctionTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        icon = new ImageView(getContext());
        int wh = DeviceUtils.dpToPx(getContext(), 23);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setLayoutParams(params);
        addView(icon);

        label = new TextView(getContext());
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DeviceUtils.dpToPx(getContext(), 4);
        label.setLayoutParams(params);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        label.setTextColor(Color.WHITE);
        addView(label);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setImageDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    @Override
    protected void drawableStateChanged() {
        // Drawable-state changes are passed to the superclass only while the view is enabled, so a
        // disabled view skips that handling.
        if (isEnabled()) {
            super.drawableStateChanged();
        }
    }
}

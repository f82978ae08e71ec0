package com.zaltatro.common.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom tab: an icon above a label. Selected, it shows the icon's selected picture and the
 * label's picture under the label text; unselected, the plain icon and the text.
 */
public class TabAnimationView extends LinearLayout {

    private final boolean animateOnSelect;
    private final FrameLayout flContent;
    private final ImageView iconView;
    private final TextView textView;
    private final ImageView selectedTextView;
    private int imageResId;
    private int imageAnimResId;

    /** @param animateOnSelect whether the icon grows briefly when the tab becomes selected */
    public TabAnimationView(Context context, boolean animateOnSelect) {
        super(context);
        this.animateOnSelect = animateOnSelect;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        flContent = new FrameLayout(context);
        iconView = new ImageView(context);
        flContent.addView(iconView, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(flContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        selectedTextView = new ImageView(context);
        selectedTextView.setVisibility(View.GONE);
        addView(selectedTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The frame that holds the icon. */
    public FrameLayout getFlContent() {
        return flContent;
    }

    /** The icon shown while the tab is not selected. */
    public void setImageResource(int resId) {
        imageResId = resId;
        updateIcon();
    }

    /** The icon shown while the tab is selected. */
    public void setImageAnimResource(int resId) {
        imageAnimResId = resId;
        updateIcon();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** The picture of the label shown while the tab is selected. */
    public void setSelectedTextIv(int resId) {
        selectedTextView.setImageResource(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        selectedTextView.setVisibility(selected ? View.VISIBLE : View.GONE);
        updateIcon();
        if (selected && changed && animateOnSelect) {
            iconView.setScaleX(0.8f);
            iconView.setScaleY(0.8f);
            iconView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }

    private void updateIcon() {
        int resId = isSelected() && imageAnimResId != 0 ? imageAnimResId : imageResId;
        if (resId != 0) {
            iconView.setImageResource(resId);
        }
    }
}

package com.zaltatro.android.netmusic.bills.singer.detail.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The stretchable head of a singer page inside SingerPullScrollView: a background image under the
 * head's own children. Pulling changes this view's height; the background keeps a fixed height
 * (set by the scroll view), so a stretch reveals more of it.
 */
public class SingerSlideHeaderView extends FrameLayout {
    private final ImageView background;
    private int defaultHeight;

    public SingerSlideHeaderView(Context context) {
        this(context, null);
    }

    public SingerSlideHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingerSlideHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(background, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSlideHeaderBackgroundHeight(int height) {
        background.getLayoutParams().height = height;
        background.requestLayout();
    }

    public void setSlideHeaderBackground(Bitmap bitmap) {
        background.setImageBitmap(bitmap);
    }

    public void setSlideHeaderBackground(int resId) {
        background.setImageResource(resId);
    }

    /** The height the head rests at; 0 until one is set. */
    public int getDefaultSlideHeaderViewHeight() {
        return defaultHeight;
    }

    /** Sets the resting height and shows the head at it; other, when given, gets the same height. */
    public void setDefaultSlideHeaderViewHeight(int height, View other) {
        defaultHeight = height;
        setSlideHeaderViewHeight(height, other);
    }

    /** The head's current height: the laid-out one, else the one last set. */
    public int getSlideHeaderViewHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height >= 0) {
            return params.height;
        }
        return getHeight();
    }

    /** Shows the head at height; other, when given and not this view, gets the same height. */
    public void setSlideHeaderViewHeight(int height, View other) {
        applyHeight(this, height);
        if (other != null && other != this) {
            applyHeight(other, height);
        }
    }

    private static void applyHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}

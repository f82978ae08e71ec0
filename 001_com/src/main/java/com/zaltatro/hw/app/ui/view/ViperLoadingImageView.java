/*
 * ImageView that plays the comm_loading animation while attached and visible, and clears it when
 * detached or hidden. Each start loads a fresh Animation from the resource, so the animation
 * begins again from its start.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaltatro.viper.R;

/**
 * @Description: 加载指示动画ImageView
 */
public class ViperLoadingImageView extends ImageView {

    public ViperLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViperLoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.comm_loading);
        startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires when an ancestor's visibility changes, with that view's
        // new value, so hiding a parent stops the animation as well.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            clearAnimation();
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.comm_loading);
            startAnimation(animation);
        }
    }
}

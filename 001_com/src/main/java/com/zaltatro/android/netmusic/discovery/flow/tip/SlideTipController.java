/*
 * Slides a single tip TextView into view with a fade, then slides it back out and hides it two
 * seconds after it was shown. One animated value from -1 to 0.55 drives both the vertical offset
 * and the opacity. The show and hide animators and the delayed hide task are each built once on
 * first use and then reused. A new text is ignored while the view is visible, which covers the
 * whole span from the start of the show animation to the end of the hide animation.
 */
package com.zaltatro.android.netmusic.discovery.flow.tip;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 提示文字：滑入显示，2 秒后滑出隐藏
 * 
 */
public class SlideTipController {

    private TextView tipView;

    private ValueAnimator showAnimator;

    private ValueAnimator hideAnimator;

    /**
     * Pixel scale for the slide, 24dp by default; it is read on every animation frame, so changing
     * it affects the next run of either animator.
     */
    private int translationDistance;

    private Runnable hideTask;

    public SlideTipController(TextView tipView) {
        this.tipView = tipView;
        translationDistance = DisplayUtils.dip2px(KGApplication.getContext(), 24f);
    }

    public void setTranslationDistance(int translationDistance) {
        this.translationDistance = translationDistance;
    }

    public void showText(String text) {

        // Visible lasts from show start until hide end, about three seconds, so calls during that
        // span are dropped rather than queued.
        if (tipView.getVisibility() == View.VISIBLE)
            return;

        tipView.setText(text);
        getShowAnimator().start();

        // Removing any pending hide first means only one hide is ever scheduled for the view.
        tipView.removeCallbacks(getHideTask());
        tipView.postDelayed(getHideTask(), 2000);
    }

    /**
     * Example: at value -1 the view sits at -24dp with alpha 0; at 0.55 it sits at about 13dp
     * below its rest position with alpha 1.
     */
    private ValueAnimator getShowAnimator() {

        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(-1f, 0.55f);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    tipView.setTranslationY(value * translationDistance);
                    tipView.setAlpha((value + 1) / 1.55f);
                }
            });
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The view is made visible at the start so that the whole animation is seen
                    // from alpha 0.
                    tipView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            showAnimator.setDuration(500);
        }
        return showAnimator;
    }

    /**
     * Plays the same value range backwards over 500ms, so it mirrors the show animation exactly.
     */
    private ValueAnimator getHideAnimator() {
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(0.55f, -1f);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    tipView.setTranslationY(value * translationDistance);
                    tipView.setAlpha((value + 1) / 1.55f);
                }
            });
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set only when the hide finishes, which is what re-enables showText.
                    tipView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnimator.setDuration(500);
        }
        return hideAnimator;
    }

    /**
     * One shared runnable lets removeCallbacks find and cancel the task that was posted earlier.
     */
    private Runnable getHideTask() {
        if (hideTask == null) {
            hideTask = new Runnable() {
                @Override
                public void run() {
                    getHideAnimator().start();
                }
            };
        }
        return hideTask;
    }


}

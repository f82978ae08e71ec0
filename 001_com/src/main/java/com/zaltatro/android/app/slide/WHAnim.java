/*
 * Animates a view's width or height between two dp values: the ends are converted to pixels, and
 * an ObjectAnimator drives the int property named width or height on a WHAnimFactory that holds
 * the view. Call order matters: setView must come before a setChange…Anim call, because the
 * wrapper captures the view at that point. One of those calls must come before start, and before
 * setAnimationListener, which otherwise adds nothing.
 */
package com.zaltatro.android.app.slide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WHAnim {
    private Context context;
    private ObjectAnimator animator;
    private View view;
    private int time;

    public WHAnim(Context context) {
        this.context = context;
    }

    public WHAnim setView(View v) {
        view = v;
        return this;
    }



    /**
     * 设置宽度动画
     */
    public WHAnim setChangeWidthAnim(float startDP, float endDP, int time) {
        int startPx = dp2Px(startDP);
        int endPx = dp2Px(endDP);
        this.time=time;
        WHAnimFactory whAnim = new WHAnimFactory();
        whAnim.setView(view);
        // Calling both setters keeps only the animator built last.
        animator = ObjectAnimator.ofInt(whAnim, "width", startPx, endPx);
        return this;
    }


    /**
     * 设置高度动画
     */
    public WHAnim setChangeHeightAnim(float startDP, float endDP, int time) {
        int startPx = dp2Px(startDP);
        int endPx = dp2Px(endDP);
        this.time=time;
        WHAnimFactory whAnim = new WHAnimFactory();
        whAnim.setView(view);
        animator = ObjectAnimator.ofInt(whAnim, "height", startPx, endPx);
        return this;
    }


    /**
     * Every run waits a fixed 300 ms, then moves at linear speed for time milliseconds.
     */
    public void start() {
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(300);
        animator.start();
    }

    public void setAnimationListener(Animator.AnimatorListener listener) {
        if (animator != null) {
            animator.addListener(listener);
        }
    }

    public void stop() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
        }
    }

    public void release() {
        stop();
        animator = null;
    }

    /**
     * Adding 0.5 before truncation rounds positive values to the nearest pixel, e.g. 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public int dp2Px(float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }
}

/*
 * Loops a vertical shake on a view: translationY runs 0, 10, -10, 0 pixels at linear speed, and an
 * end listener restarts the animator so the shake repeats until stop is called. The start delay is
 * applied again before each repeat.
 */
package com.zaltatro.android.app.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ShakeAnimator {
    private ObjectAnimator animator;
    private View target;
    private boolean running=false;

    public ShakeAnimator(View v, long time, long delay) {
        animator = ObjectAnimator.ofFloat(v, "translationY", 0f, 10f, -10f, 0f);
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(delay);
    }

    /**
     * A running shake is stopped first so its restart listener is removed and only one stays
     * attached.
     */
    public void start() {
        if(running){
            stop();
        }
        running=true;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.start();
            }
        });
        animator.start();
    }

    public boolean isRunning(){
        return running;
    }

    /**
     * Listeners are removed before end() so the end callback cannot restart the loop.
     */
    public void stop(){
        if (animator != null) {
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
        }
        running=false;
    }

    public void release() {
        stop();
        target = null;
        animator = null;
    }
}

/*
 * Shows and hides the bar with loaded enter and exit animations, driven by setParentVisible after
 * the base class records the new state. During either animation the bar is kept VISIBLE with touch
 * disabled on the layout. The enter end re-enables touch, and the exit end sets the bar GONE. The
 * running flags and isVisible together keep an animation from being restarted while it plays or
 * when the bar is already in the target state.
 */
package com.zaltatro.android.app.additionalui.playingbar.visibility;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.base.TouchableRelativeLayout;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.viper.R;

public class AnimatedBarController extends BaseBarController {
    private Animation enterAnimation;
    private Animation exitAnimation;
    private boolean enterRunning;
    private boolean exitRunning;
    /**
     * Set true at the start of each animation; while it is false, both end handlers return early
     * and leave the view and the running flag untouched.
     */
    private boolean visibleAfterAnimation = true;

    public AnimatedBarController(View barView, TouchableRelativeLayout layout) {
        super(barView, layout);
        initAnimations();
    }

    private void initAnimations() {
        enterAnimation = AnimationUtils.loadAnimation(KGApplication.getContext(),
                R.anim.comm_playing_bar_show);
        enterAnimation.setInterpolator(ViewPager.sInterpolator);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                visibleAfterAnimation = true;
                if (barView != null) {
                    barView.setVisibility(View.VISIBLE);
                    // Touch stays off until the enter animation ends.
                    touchableLayout.setTouchable(false);
                }
                enterRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visibleAfterAnimation) {
                    return;
                }
                if (barView != null) {
                    barView.setVisibility(View.VISIBLE);
                    touchableLayout.setTouchable(true);
                }
                enterRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        exitAnimation = AnimationUtils.loadAnimation(KGApplication.getContext(),
                R.anim.comm_playing_bar_hide);
        exitAnimation.setInterpolator(ViewPager.sInterpolator);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                visibleAfterAnimation = true;
                if (barView != null) {
                    // The bar must stay VISIBLE for the hide animation to be drawn; it becomes
                    // GONE only in onAnimationEnd.
                    barView.setVisibility(View.VISIBLE);
                    touchableLayout.setTouchable(false);
                }
                exitRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visibleAfterAnimation) {
                    return;
                } else if (barView != null) {
                    barView.setVisibility(View.GONE);
                    touchableLayout.setTouchable(false);
                }
                exitRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void setParentVisible(final boolean visible) {
        super.setParentVisible(visible);
        if (barView == null) {
            return;
        }
        // Cancels any animation on the bar before the new one is chosen.
        barView.clearAnimation();
        // The choice is posted to the view's queue, so the running flags and the view's visibility
        // are checked when the runnable runs, not at call time.
        barView.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (!enterRunning && !isVisible()) {
                        barView.startAnimation(enterAnimation);
                    }
                } else {
                    // During an exit animation the bar is still VISIBLE, so isVisible is true
                    // here; exitRunning is what keeps a second exit from starting.
                    if (!exitRunning && isVisible()) {
                        barView.startAnimation(exitAnimation);
                    }
                }
            }
        });
    }

    @Override
    public boolean isVisible() {
        // Any VISIBLE state counts as shown, including while the bar is animating in or out.
        return barView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setTouchBlocked(boolean blocked) {
        touchableLayout.setTouchable(!blocked);
    }
}

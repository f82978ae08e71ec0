/*
 * Shows and hides a popup by running a view animation on its content and an alpha animator on its
 * background together. The popup's own visibility is the shown state, while isShowing and isHiding
 * mark an animation in progress. The listener hears of each animation's start and end through a
 * state code and a phase code. reset jumps straight to a final state. animationActive makes end
 * callbacks that fire after a reset be ignored.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.viper.R;

public class PopupAnimator {

    public interface VisibilityStateListener {
        /**
         * 状态改变回调
         * @param state 0:STATE_HIDE 1:STATE_SHOW
         * @param phase 0:STATE_AFTER 1:STATE_BEFORE
         */
        void onVisibilityStateChanged(int state, int phase);
    }

    private boolean isShowing;
    private boolean isHiding;

    /**
     * reset sets this false, so end callbacks that arrive afterwards do not change visibility or
     * notify. The next animation start sets it true again.
     */
    private boolean animationActive = true;

    private View contentView;
    private View backgroundView;
    private View popupView;

    private Animation showAnimation;
    private Animation hideAnimation;

    private ObjectAnimator backgroundAnimator;

    private VisibilityStateListener listener;

    /**
     * Expects the given view to contain the content_layout and popup_bg children; both views are
     * looked up once here.
     */
    public PopupAnimator(View anchorView, VisibilityStateListener listener) {
        popupView = anchorView;

        contentView = anchorView.findViewById(R.id.content_layout);
        backgroundView = anchorView.findViewById(R.id.popup_bg);

        this.listener = listener;

        setupAnimations();
    }

    private void setupAnimations() {
        showAnimation = AnimationUtils.loadAnimation(KGApplication.getContext(), R.anim.discovery_special_popup_anim_in);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationActive = true;

                if (popupView != null) {
                    popupView.setVisibility(View.VISIBLE);
                }

                // Stays true from the start of the show animation to its end, so animate ignores a
                // second show request in between.
                isShowing = true;

                if (listener != null) {
                    // Codes 1, 1: show, before.
                    listener.onVisibilityStateChanged(1, 1);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!animationActive) return;

                if (popupView != null) {
                    popupView.setVisibility(View.VISIBLE);
                }

                // The popup stays visible after showing; only the hide animation's end makes it
                // GONE.
                isShowing = false;

                if (listener != null) {
                    listener.onVisibilityStateChanged(1, 0);
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {}

        });

        hideAnimation = AnimationUtils.loadAnimation(KGApplication.getContext(), R.anim.discovery_special_popup_anim_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationActive = true;

                if (popupView != null) {
                    popupView.setVisibility(View.VISIBLE);
                }

                // The popup is kept visible during the hide, so isShown stays true until the hide
                // animation ends.
                isHiding = true;

                if (listener != null) {
                    listener.onVisibilityStateChanged(0, 1);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!animationActive) return;

                if (popupView != null) {
                    popupView.setVisibility(View.GONE);
                }

                isHiding = false;

                if (listener != null) {
                    listener.onVisibilityStateChanged(0, 0);
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {}

        });
    }

    /**
     * A null animation gives 0, which also becomes the background animator's duration.
     */
    public long getShowDuration() {
        return showAnimation == null ? 0 : showAnimation.getDuration();
    }

    public long getHideDuration() {
        return hideAnimation == null ? 0 : hideAnimation.getDuration();
    }

    public boolean isAnimating() {
        return isShowing || isHiding;
    }

    /**
     * Stops both animations and puts the popup and its background alpha straight into the
     * requested end state, with no listener calls.
     */
    public void reset(boolean visible) {
        animationActive = false;
        contentView.clearAnimation();
        if (backgroundAnimator != null) {
            backgroundAnimator.cancel();
        }
        backgroundView.setAlpha(visible ? 1f : 0f);

        if (visible) {
            popupView.setVisibility(View.VISIBLE);
        } else {
            popupView.setVisibility(View.GONE);
        }

        isShowing = false;
        isHiding = false;
    }

    /**
     * The work is posted to the content view's queue, so the checks below read isShowing and
     * visibility when it runs, not when animate was called.
     */
    public void animate(final boolean show) {
        if (contentView != null) {
            contentView.clearAnimation();
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        // Example: a show request while a hide is running finds the popup still
                        // VISIBLE, so it does nothing.
                        if (!isShowing && !isShown()) {
                            popupView.setVisibility(View.VISIBLE);
                            contentView.startAnimation(showAnimation);
                            // The background fades from 0 to 1 over the same duration as the
                            // content's show animation.
                            backgroundAnimator = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 0, 1).setDuration(getShowDuration());
                            backgroundAnimator.start();
                        }
                    } else {
                        if (!isHiding && isShown()) {
                            contentView.startAnimation(hideAnimation);
                            backgroundAnimator = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 1, 0).setDuration(getHideDuration());
                            backgroundAnimator.start();
                        }
                    }
                }
            });
        }
    }

    public boolean isShown() {
        return popupView.getVisibility() == View.VISIBLE;
    }

}

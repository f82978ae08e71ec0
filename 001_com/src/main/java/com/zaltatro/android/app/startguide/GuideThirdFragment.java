/*
 * Builds the third guide page. The simple layout swaps in page-specific left and right background
 * images and re-anchors them. The animated layout slides in a middle and a bottom image; when the
 * middle slide ends, a frame animation starts on the middle image's background and a scale
 * animation on the sing view. Page flag 2 gates the entrance and is cleared after the first run;
 * later entries show the views at once and start only the frame animation. The frame animation
 * stops and rewinds when the page is hidden.
 */
package com.zaltatro.android.app.startguide;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * Description:新手引导-第三页
 */
public class GuideThirdFragment extends GuideFragment {

    ImageView midImage;
    ImageView bottomImage;
    View singView;
    AnimationDrawable singAnimation;

    Animation midAnimation;
    Animation bottomAnimation;
    Animation singViewAnimation;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DebugLog.isDebugEnabled)
            DebugLog.log("zzk","GuideSecondFragment:onViewCreated");

        if (shouldUseSimpleLayout()) {
            contentView = addContentLayout(R.layout.guide_content_layout);
            ImageView insetView = (ImageView) contentView.findViewById(R.id.iv_inset);

            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topBgView.getLayoutParams();
            // The top background takes 68% of the screen height, cut to int.
            topLayoutParams.height = (int) (DisplayUtils.getScreenHeight(KGApplication.getContext()) * 0.68f);

            RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            rightImageView.setImageResource(R.drawable.kg_guide_bg_icon_right3);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // The right image is pinned to the parent's top, 17 dp down and 10 dp in from the
            // right.
            rightLayoutParams.topMargin = DisplayUtils.dip2px(KGApplication.getContext(), 17);
            rightLayoutParams.rightMargin = DisplayUtils.dip2px(KGApplication.getContext(), 10);

            RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            leftImageView.setImageResource(R.drawable.kg_guide_bg_icon_left3);
            // Passing 0 as the anchor clears ALIGN_PARENT_TOP, so the left image is placed by the
            // left-edge and above-content rules instead, 12.5 dp in from the left.
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            leftLayoutParams.addRule(RelativeLayout.ABOVE, contentView.getId());
            leftLayoutParams.leftMargin = DisplayUtils.dip2px(KGApplication.getContext(), 12.5f);
        } else {
            contentView = addContentLayout(R.layout.guide_content_with_animation_layout2);
            midImage = (ImageView) contentView.findViewById(R.id.kg_guide1_mid_iv);
            bottomImage = (ImageView) contentView.findViewById(R.id.kg_guide1_bottom_iv);
            singView = contentView.findViewById(R.id.kg_guide1_sing_iv);
            // The middle, bottom and sing views are hidden while the entrance is still due, so
            // each first appears through its animation's start callback.
            if (isPageShown(2)) {
                setAnimatedViewsVisible(false);
            }
        }
    }

    /**
     * 设置并播放演唱帧动画
     */
    private void setupSingAnimation() {
        if (midImage != null) {
            // The background is set and then read back; singAnimation is assigned only if the
            // result is an AnimationDrawable, and startSingAnimation does nothing while it is
            // null.
            midImage.setBackgroundResource(R.drawable.kg_guide_sing_animation);
            Drawable background = midImage.getBackground();
            if (background instanceof AnimationDrawable) {
                singAnimation = (AnimationDrawable) background;
            }
            startSingAnimation();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This only stops on hide; within this class the frame animation starts only through
        // setupSingAnimation.
        if (!isVisibleToUser) {
            stopSingAnimation();
        }
    }

    private void startSingAnimation() {
        if (singAnimation != null) {
            singAnimation.start();
        }
    }

    private void stopSingAnimation() {
        if (singAnimation != null) {
            singAnimation.stop();
            // Rewinding to frame 0 makes the stopped drawable show its first frame instead of the
            // one where it halted.
            singAnimation.selectDrawable(0);
        }
    }

    /**
     * 设置中间动画控件的显示/隐藏状态
     */
    private void setAnimatedViewsVisible(boolean show) {
        setViewsVisible(show, midImage, bottomImage, singView);
    }

    @Override
    protected void playEnterAnimation() {
        super.playEnterAnimation();
        if (shouldUseSimpleLayout()) {
            return;
        }
        // 中间动画及字控件支持动画出场，只播放一次
        if (isPageShown(2)) {
            setAnimatedViewsVisible(false);
            // The middle image starts at 0 ms and the bottom image at 200 ms. The sing view's
            // animation is loaded and bound here but started only when the middle slide ends.
            midAnimation = loadTranslateAnimation();
            bottomAnimation = loadTranslateAnimation();
            singViewAnimation = loadScaleAnimation();

            bindAnimationListener(midAnimation, midImage);
            bindAnimationListener(bottomAnimation, bottomImage);
            bindAnimationListener(singViewAnimation, singView);

            startAnimationDelayed(0, midImage, midAnimation);
            startAnimationDelayed(200, bottomImage, bottomAnimation);

            // Cleared as soon as the slides start, so re-entering mid-sequence shows the views
            // directly and starts only the frame animation.
            setPageShown(2, false);
        } else {
            setAnimatedViewsVisible(true);
            setupSingAnimation();
        }
    }

    private void bindAnimationListener(Animation animation, final View targetView) {
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // 开始播放动画前再将控件显示出来
                setViewsVisible(true, targetView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This listener is shared by all three animations, but only the middle image's end
                // passes the id check and chains on.
                if (targetView == null || midImage == null) {
                    return;
                }
                if (targetView.getId() == midImage.getId()) {
                    // 中间动画播放完毕后，开始播放演唱动画
                    setupSingAnimation();
                    // The sing view was hidden in playEnterAnimation and becomes visible in this
                    // animation's start callback.
                    startAnimationDelayed(0, singView, singViewAnimation);
                }
            }
        });
    }

    @Override
    protected void stopAnimations() {
        super.stopAnimations();
        cancelAnimations(midAnimation, bottomAnimation, singViewAnimation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAnimations();
        dismissFragment();
        if (DebugLog.isDebugEnabled)
            DebugLog.log("zzk","GuideSecondFragment:onDestroyView");
    }
}

/*
 * Builds the fourth onboarding page. In the simple layout it swaps in the page's own background
 * icons and re-anchors them. In the animated layout it slides in three stacked images 200 ms
 * apart, scales in a mode tip after the bottom image arrives, and shows a circle image once
 * animations end. Page flag 3 in the hosting activity decides whether that sequence plays and is
 * cleared after the first play, while adjustRunModeLayout places the tip from sizes measured after
 * layout.
 */
package com.zaltatro.android.app.startguide;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class GuideFourthFragment extends GuideFragment {
    
    /**
     * Views of the animated layout; they stay null in the simple layout.
     */
    ImageView circleImage,topImage, midImage,bottomImage, runModeTipsImage;
    private Animation iconAnimation1, iconAnimation2, iconAnimation3, runModeAnimation;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DebugLog.isDebug) {
            DebugLog.d("zzk", "GuideFourthFragment:onViewCreated");
        }
        if(shouldUseSimpleLayout()) {
            contentView = addContentLayout(R.layout.guide_content_layout);
            ImageView ivInset = (ImageView)contentView.findViewById(R.id.iv_inset);
          //高度调整
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBgView.getLayoutParams();
            // The top background is set to 68% of the screen height, truncated to whole pixels.
            layoutParams.height = (int) (0.68f * DisplayUtils.getScreenHeight(KGApplication.getContext()));           
            //右边图片
            rightImageView.setImageResource(R.drawable.kg_guide_bg_icon_right4);
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            // A value of 0 removes the ALIGN_PARENT_TOP rule, so the right icon is placed by the
            // ABOVE rule alone, directly above the content view.
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rightParams.addRule(RelativeLayout.ABOVE, contentView.getId());
            rightParams.rightMargin = DisplayUtils.dip2px(KGApplication.getContext(), 13);
            
            leftImageView.setImageResource(R.drawable.kg_guide_bg_icon_left4);
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            // -1 is RelativeLayout.TRUE: the left icon sits at the top-left corner, 17 dp down and
            // 16 dp in.
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            leftParams.topMargin = DisplayUtils.dip2px(KGApplication.getContext(), 17);
            leftParams.leftMargin = DisplayUtils.dip2px(KGApplication.getContext(), 16);
        } else {
            contentView = addContentLayout(R.layout.guide_content_with_animation_layout5);
            circleImage = (ImageView) contentView.findViewById(R.id.kg_guide4_circle_iv);
            topImage = (ImageView) contentView.findViewById(R.id.kg_guide4_top_iv);
            midImage = (ImageView) contentView.findViewById(R.id.kg_guide4_mid_iv);
            bottomImage = (ImageView) contentView.findViewById(R.id.kg_guide4_bottom_iv);
            runModeTipsImage = (ImageView) contentView.findViewById(R.id.kg_guide4_run_mode_tips_iv);
            // While the sequence is still pending, the images and the circle start hidden; the
            // circle uses GONE and the others INVISIBLE through setViewsVisible.
            if (isPageShown(3)) {
                setTipsVisible(false);
                circleImage.setVisibility(View.GONE);
            }
            adjustRunModeLayout();
        }
    }
    
    private void adjustRunModeLayout() {
        if (contentContainer != null) {
            // Posted so sizes are read after the next layout pass rather than as 0.
            contentContainer.post(new Runnable() {                
                @Override
                public void run() {
                    final View topBg = findGuideView(R.id.kg_guide_top_bg_iv);
                    final int defTopHeihgt = DisplayUtils.dip2px(KGCommonApplication.getContext(), 57);
                    // Falls back to 57 dp when the top background is not found in this fragment's
                    // view.
                    final int topHeight = topBg != null ? topBg.getHeight() : defTopHeihgt;
                    // The top image's width serves as the horizontal reference for the tip.
                    final int tipsImageH = topImage.getWidth();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) runModeTipsImage.getLayoutParams();
                    // The left margin is a fifth of that width and the top margin three fifths of
                    // the top height: with a 200 px width and a 300 px height the tip sits 40 px
                    // in and 180 px down.
                    params.setMargins(tipsImageH / 5, 3 * topHeight / 5, 0, 0);
                    runModeTipsImage.setLayoutParams(params);
                }
            });
        }
    }
    
    private void setTipsVisible(boolean visible) {
        setViewsVisible(visible, topImage,midImage,bottomImage,runModeTipsImage);
    }
    
    @Override
    protected void playEnterAnimation() {
        super.playEnterAnimation();
        if(shouldUseSimpleLayout()) {
            return;
        }
        if (isPageShown(3)) {
            setTipsVisible(false);
            // The circle stays gone until the first animation end makes it visible again.
            circleImage.setVisibility(View.GONE);
            iconAnimation1 = loadTranslateAnimation();
            iconAnimation2 = loadTranslateAnimation();
            iconAnimation3 = loadTranslateAnimation();
            // Started only from the listener, once the bottom image's slide ends.
            runModeAnimation = loadScaleAnimation();
            
            bindAnimationListener(iconAnimation1, topImage);
            bindAnimationListener(iconAnimation2, midImage);
            bindAnimationListener(iconAnimation3, bottomImage);
            bindAnimationListener(runModeAnimation, runModeTipsImage);

            // 启动动画
            startAnimationDelayed(0, topImage, iconAnimation1);
            startAnimationDelayed(200, midImage, iconAnimation2);
            startAnimationDelayed(400, bottomImage, iconAnimation3);
            setPageShown(3, false);
        } else {
            // On later entries only the circle is made visible; the other images keep the state
            // the layout gave them.
            circleImage.setVisibility(View.VISIBLE);
        }
    }
    
    private void bindAnimationListener(Animation animation, final View view) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setViewsVisible(true, view);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The bottom image's end, matched by id, chains the tip's scale-in.
                if ((view != null) && (bottomImage != null) && (bottomImage.getId() == view.getId())) {
                    startAnimationDelayed(0, runModeTipsImage, runModeAnimation);
                }
                // Runs at the end of every bound animation, so the circle reappears as soon as the
                // first one finishes.
                circleImage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void stopAnimations() {
        super.stopAnimations();
        // Null entries are skipped, so this also runs in the simple layout, where no animation was
        // loaded.
        cancelAnimations(iconAnimation1, iconAnimation2, iconAnimation3, runModeAnimation);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAnimations();
        dismissFragment();
        if (DebugLog.isDebug) {
            DebugLog.d("zzk", "GuideFourthFragment:onDestroyView");
        }
    }
}

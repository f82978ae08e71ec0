/*
 * Builds the first onboarding page. In the simple layout it sets the two decorative background
 * icons and their positions. In the animated layout it drops three icons in one after another, 200
 * ms apart, then scales in the tool and sing images once the third icon's animation ends. Page
 * flag 0 in the hosting activity controls whether the sequence plays and is cleared after the
 * first play, while userVisible records the last visibility hint so onViewCreated only starts the
 * sequence itself when the page is already on screen.
 */
package com.zaltatro.android.app.startguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class GuideFirstFragment extends GuideFragment {
    private View iconView2;
    private View iconView3;
    private View iconView4;
    private ImageView toolImage;
    private ImageView singImage;
    private Animation iconAnimation1;
    private Animation iconAnimation2;
    private Animation iconAnimation3;
    private Animation toolAnimation;
    private Animation singAnimation;
    /**
     * Updated by setUserVisibleHint; it stays false until the first hint arrives, which keeps
     * onViewCreated from starting the sequence for a page that is not shown.
     */
    boolean userVisible = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	this.userVisible = isVisibleToUser;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(shouldUseSimpleLayout()) {
            contentView = addContentLayout(R.layout.guide_content_layout);
            ImageView ivInset = (ImageView)contentView.findViewById(R.id.iv_inset);
            //高度调整
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBgView.getLayoutParams();
            // Same 68% rule as the other pages, with the height truncated to whole pixels.
            layoutParams.height = (int) (0.68f * DisplayUtils.getScreenHeight(KGApplication.getContext()));
            
            //背景icon
            rightImageView.setImageResource(R.drawable.kg_guide_bg_icon_right1);
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            // Pins the right icon to the top with no top margin; -1 is RelativeLayout.TRUE.
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            rightParams.topMargin = 0;
            
            leftImageView.setImageResource(R.drawable.kg_guide_bg_icon_left1);
            final RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            // Anchors the left icon under the secondary title, 45 dp lower.
            leftParams.addRule(RelativeLayout.BELOW, R.id.iv_secondary_title);
            leftParams.topMargin = DisplayUtils.dip2px(KGApplication.getContext(), 45);
            
            
        } else {
            contentView = addContentLayout(R.layout.guide_content_with_animation_layout1);
            iconView2 = contentView.findViewById(R.id.kg_guide0_content_iv2);
            iconView3 = contentView.findViewById(R.id.kg_guide0_content_iv3);
            iconView4 = contentView.findViewById(R.id.kg_guide0_content_iv4);
            toolImage = (ImageView) contentView.findViewById(R.id.kg_guide0_tool_iv);
            singImage = (ImageView) contentView.findViewById(R.id.kg_guide0_sing_iv);
            // Starts the sequence right away only if it has not played yet and the page is already
            // visible to the user.
            if (isPageShown(0)&&userVisible) {            	
                playEnterAnimation();
            }
            // Needs no layout pass because it uses only fixed dp values.
            adjustSingLayout();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    private void adjustSingLayout() {
        final int singBottomMarin = DisplayUtils.dip2px(KGCommonApplication.getContext(), 85);
        final int lMargin = DisplayUtils.dip2px(KGCommonApplication.getContext(), 52);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) singImage.getLayoutParams();
        // The negative 52 dp left margin shifts the image left beyond its anchored position, and
        // the 85 dp bottom margin lifts it off the bottom edge.
        params.setMargins(-lMargin, 0, 0, singBottomMarin);
        singImage.setLayoutParams(params);
    }

    @Override
    protected void playEnterAnimation() {
        super.playEnterAnimation();
        if(shouldUseSimpleLayout()) {
            return;
        }
        if (isPageShown(0)) {
            // Hides every element first; each one reappears when its own animation starts, through
            // bindAnimationListener.
            setContentVisible(false);
            iconAnimation1 = loadTranslateAnimation();
            iconAnimation2 = loadTranslateAnimation();
            iconAnimation3 = loadTranslateAnimation();
            // Loaded here but started only from the listener, when iconView4's animation ends.
            toolAnimation = loadScaleAnimation();
            singAnimation = loadScaleAnimation();
            
            bindAnimationListener(iconAnimation1, iconView2);
            bindAnimationListener(iconAnimation2, iconView3);
            bindAnimationListener(iconAnimation3, iconView4);
            bindAnimationListener(toolAnimation, toolImage);
            bindAnimationListener(singAnimation, singImage);
            
            // 启动动画
            startAnimationDelayed(0, iconView2, iconAnimation1);
            startAnimationDelayed(200, iconView3, iconAnimation2);
            startAnimationDelayed(400, iconView4, iconAnimation3);
            // 下次返回时不重播
            setPageShown(0, false);
        }else {
            // Later entries show all elements at once with no animation.
            setContentVisible(true);
        }
    }
    
    private void setContentVisible(boolean visible) {
        setViewsVisible(visible, iconView2, iconView3, iconView4, toolImage, singImage);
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
                // Only the last icon's end, matched by id, starts the tool and sing scale-ins, so
                // they begin after the last icon has arrived.
                if ((view != null) && (iconView4 != null) && (view.getId() == iconView4.getId())) {
                    startAnimationDelayed(0, toolImage, toolAnimation);
                    startAnimationDelayed(0, singImage, singAnimation);
                }
            }
        });
    }

    @Override
    protected void stopAnimations() {
        super.stopAnimations();
        // Null entries, such as animations never loaded in the simple layout, are skipped by
        // cancelAnimations.
        cancelAnimations(iconAnimation1, iconAnimation2, iconAnimation3, toolAnimation, singAnimation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the stages, then removes this fragment from its manager.
        stopAnimations();
        dismissFragment();
    }
}

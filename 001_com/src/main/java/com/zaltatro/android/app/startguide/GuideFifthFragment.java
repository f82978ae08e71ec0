/*
 * Builds the fifth onboarding page on top of GuideFragment, choosing between a static layout and
 * an animated one through shouldUseSimpleLayout. In the static case onViewCreated only resizes and
 * repositions the shared background images. In the animated case the live-room panel and chat
 * bubble slide in from opposite sides while fading in. When each one finishes, onGuideAnimationEnd
 * chains the next stage: the chat end scales in the gift and swipe tips, and the live-room end
 * starts the frame-by-frame note animation. Page flag 4 in the hosting activity decides whether
 * the sequence plays or the final state is shown directly, and stopAnimations cancels every stage.
 */
package com.zaltatro.android.app.startguide;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class GuideFifthFragment extends GuideFragment {
    /**
     * Views of the animated layout; they stay null when the simple layout is used, and the helpers
     * they are passed to skip null entries.
     */
    View tipsGift, tipsSwipe, liveRoomView, chatView;
    ImageView noteImage;
    /**
     * Frame animation taken from noteImage's background by prepareNoteAnimation; it is null until
     * then, and the start and stop helpers do nothing while it is null.
     */
    AnimationDrawable noteAnimation;
    View topBg, bottomBg;
    Animation giftScaleAnimation, swipeAnimation;
    /**
     * Kept in fields so stopAnimations can cancel whichever stage is running when the view goes
     * away.
     */
    AnimationSet liveRoomSet, chatSet;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DebugLog.isDebug) {
            DebugLog.d("zzk", "GuideFifthFragment:onViewCreated");
        }
        if(shouldUseSimpleLayout()) {
            // addContentLayout needs contentContainer, which super.onViewCreated has just looked
            // up, so this must come after the super call.
            contentView = addContentLayout(R.layout.guide_content_layout);
            ImageView ivInset = (ImageView)contentView.findViewById(R.id.iv_inset);
            //高度调整
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBgView.getLayoutParams();
            // The top background takes 68% of the screen height, truncated to whole pixels; for a
            // 1920 px screen that is 0.68 * 1920 = 1305.6, stored as 1305.
            layoutParams.height = (int) (0.68f * DisplayUtils.getScreenHeight(KGApplication.getContext()));            
            //右边图片
            final RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            // -1 is RelativeLayout.TRUE, so these rules pin the right image to the parent's
            // top-right corner, offset by the dp margins below.
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            rightParams.topMargin = DisplayUtils.dip2px(KGApplication.getContext(), 25);
            rightParams.rightMargin = DisplayUtils.dip2px(KGApplication.getContext(), 25.5f);
            
            final RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            // The left image is pinned to the top-left corner and pushed 100 dp down from the top.
            leftParams.topMargin = DisplayUtils.dip2px(KGApplication.getContext(), 100);
            
            
        } else {
            contentView = addContentLayout(R.layout.guide_content_with_animation_layout4);
            topBg = contentView.findViewById(R.id.kg_guide_top_bg_iv);
            tipsGift = contentView.findViewById(R.id.kg_guide3_tips_gift_iv);
            noteImage = (ImageView) contentView.findViewById(R.id.kg_guide3_content_note_iv);
            tipsSwipe = contentView.findViewById(R.id.kg_guide3_tips_swipe_iv);
            liveRoomView = contentView.findViewById(R.id.kg_guide3_content_live_room_rly);
            chatView = contentView.findViewById(R.id.kg_guide3_content_chat_iv);
            bottomBg = contentView.findViewById(R.id.kg_guide3_bottom_bg_iv);
            // While the page flag is still set the entrance sequence is pending, so the tips start
            // hidden and are revealed by the animation listeners.
            if (isPageShown(4)) {
                setTipsVisible(false);
            }
            // Runs after the views are found because the posted task reads them.
            adjustTipsLayout();
        }
    }
    
    private void adjustTipsLayout() {
        if (contentContainer != null) {
            // Posted so the task runs after the container's next layout pass, when the background
            // views report their measured heights rather than 0.
            contentContainer.post(new Runnable() {                
                @Override
                public void run() {
                    final int topBgHeight = topBg.getHeight();
                    final int bottomBgHeight = bottomBg.getHeight();
                    RelativeLayout.LayoutParams swipeParams = (RelativeLayout.LayoutParams) tipsSwipe.getLayoutParams();
                    final int lMargin = DisplayUtils.dip2px(KGApplication.getContext(), 14);
                    // The swipe tip's top margin equals the top background's height, which places
                    // it just under that band, 14 dp from the left.
                    swipeParams.setMargins(lMargin, topBgHeight, 0, 0);
                    tipsSwipe.setLayoutParams(swipeParams);
                    
                    RelativeLayout.LayoutParams giftParams = (RelativeLayout.LayoutParams) tipsGift.getLayoutParams();
                    final int rMargin = DisplayUtils.dip2px(KGApplication.getContext(), 56);
                    // The bottom margin is two thirds of the bottom background's height, using
                    // integer division: a 300 px band gives 300 * 2 / 3 = 200 px.
                    giftParams.setMargins(0, 0, rMargin, bottomBgHeight * 2 / 3);
                    tipsGift.setLayoutParams(giftParams);
                }
            });
        }
    }

    private void setTipsVisible(boolean visible) {
        // noteImage is not in this list; it only shows the frame animation started by
        // prepareNoteAnimation.
        setViewsVisible(visible, tipsGift, tipsSwipe, liveRoomView, chatView);
    }
    
    @Override
    protected void playEnterAnimation() {
        super.playEnterAnimation();
        if(shouldUseSimpleLayout()) {
            return;
        }
        // A set flag means the sequence has not played yet; it is cleared at the end of this
        // branch so later entries show the final state directly.
        if (isPageShown(4)) {
            setTipsVisible(false);
            float screenWidth = DisplayUtils.getScreenWidth(getActivity());
            // Without a usable width the slide distances would be zero, so the tips are shown at
            // once and no animation starts.
            if (screenWidth <= 0) {
                setTipsVisible(true);
                return;
            }
            // 淡入动画
            Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            // 从右侧滑入
            Animation inAnimation = new TranslateAnimation(screenWidth, 0.0f, 0.0f, 0f);
            inAnimation.setDuration(500);
            // 从左侧滑入
            Animation outAnimation = new TranslateAnimation(- screenWidth, 0.0f, 0.0f, 0f);
            outAnimation.setDuration(500);
            
            // Passing true makes the set share one interpolator across its children, so the
            // accelerate-decelerate curve set below drives both the slide and the fade.
            liveRoomSet = new AnimationSet(true);
            liveRoomSet.addAnimation(inAnimation);
            liveRoomSet.addAnimation(alphaAnimation);
            liveRoomSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // The listener makes the view visible when the set starts, since setTipsVisible(false)
            // hid it, and reports its end to onGuideAnimationEnd.
            bindAnimationSetListener(liveRoomSet, liveRoomView);
            startAnimationDelayed(0, liveRoomView, liveRoomSet);
            
            chatSet = new AnimationSet(true);
            chatSet.addAnimation(outAnimation);
            chatSet.addAnimation(alphaAnimation);
            chatSet.setInterpolator(new AccelerateDecelerateInterpolator());
            bindAnimationSetListener(chatSet, chatView);
            // Both sets start immediately and run side by side for 500 ms; each one's end triggers
            // its own follow-up in onGuideAnimationEnd.
            startAnimationDelayed(0, chatView, chatSet);
            
            setPageShown(4, false);
        } else {
            // On later entries everything is shown in its final state and only the note animation
            // runs.
            setTipsVisible(true);
            prepareNoteAnimation();
        }
    }

    private void prepareNoteAnimation() {
        if (noteImage != null) {
            // The drawable is set on every call; only when it is an AnimationDrawable is it
            // stored, otherwise noteAnimation keeps its previous value.
            noteImage.setBackgroundResource(R.drawable.kg_guide_note_animal);
            Drawable bg = noteImage.getBackground();
            if (bg instanceof AnimationDrawable) {
                noteAnimation = (AnimationDrawable) bg;
            }
            startNoteAnimation();
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pauses the note when the page stops being visible to the user; becoming visible again
        // does not restart it here.
        if (!isVisibleToUser) {
            stopNoteAnimation();
        }
    }
    
    private void startNoteAnimation() {
        if (noteAnimation != null) {
            noteAnimation.start();
        }
    }

    private void stopNoteAnimation() {
        if (noteAnimation != null) {
            noteAnimation.stop();
            // Rewinds to the first frame so a later start begins from the beginning rather than
            // from where it stopped.
            noteAnimation.selectDrawable(0);
        }
    }
    
    private void bindAnimationSetListener(AnimationSet animationSet, final View tarView) {
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the target when the set begins, so it does not appear at its final
                // position before sliding in.
                setViewsVisible(true, tarView);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hands the finished view to onGuideAnimationEnd, which picks the next stage by
                // the view's id.
                onGuideAnimationEnd(tarView);
            }
        });
    }
    
    /**
     * Like bindAnimationSetListener but with no follow-up on end; used for the gift and swipe
     * tips, which form the last stage.
     */
    private void bindAnimationListener(Animation animation, final View tarView) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setViewsVisible(true, tarView);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }
    
    private void onGuideAnimationEnd(View v) {
        // Returns early when the view or the animated-layout views are missing.
        if ((v == null) || (liveRoomView == null) || (noteImage == null)) {
            return;
        }
        // Views are matched by id, so the chat and live-room views need distinct ids for the right
        // branch to run.
        if (v.getId() == chatView.getId()) {
            // Each tip gets its own instance from loadScaleAnimation, so the two are cancelled and
            // listened to separately.
            giftScaleAnimation = loadScaleAnimation();
            bindAnimationListener(giftScaleAnimation, tipsGift);
            startAnimationDelayed(0, tipsGift, giftScaleAnimation);
            
            swipeAnimation = loadScaleAnimation();
            bindAnimationListener(swipeAnimation, tipsSwipe);
            startAnimationDelayed(0, tipsSwipe, swipeAnimation);
        } else if (v.getId() == liveRoomView.getId()) {
            prepareNoteAnimation();
        }
    }

    @Override
    protected void stopAnimations() {
        super.stopAnimations();
        // cancelAnimations skips null entries, so stages that never started can be passed here.
        cancelAnimations(liveRoomSet, chatSet, giftScaleAnimation, swipeAnimation);
        stopNoteAnimation();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops every stage, then removes this fragment from its manager with a
        // state-loss-tolerant commit whose errors are swallowed.
        stopAnimations();
        dismissFragment();
        if (DebugLog.isDebug) {
            DebugLog.d("zzk", "GuideFifthFragment:onDestroyView");
        }
    }    
}

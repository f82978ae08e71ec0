/*
 * Builds the sixth guide page. On the animated layout, a live room block slides in from the right
 * and a chat block from the left, both fading in. When the chat slide ends, the gift and swipe
 * tips scale in; when the live room slide ends, a frame animation starts on the note image. Page
 * flag 2 decides whether this entrance plays; it is cleared after the first run, and later entries
 * show the views at once and only start the note animation. The note animation is stopped and
 * rewound whenever the page is hidden or animations stop.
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

/**
 * Description:新手引导-第六页
 */
public class GuideSixthFragment extends GuideFragment {

    View topBgView2;
    View bottomBgView;
    View giftView;
    View swipeView;
    View liveRoomView;
    View chatView;

    ImageView noteImageView;
    /**
     * This is set only when the note image's background is an AnimationDrawable; the start and
     * stop helpers do nothing while it is null.
     */
    AnimationDrawable noteAnimation;

    /**
     * Held so stopAnimations can cancel them; each stays null until the step that creates it runs.
     */
    Animation giftAnimation;
    Animation swipeAnimation;
    AnimationSet chatAnimation;
    AnimationSet liveRoomAnimation;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DebugLog.isDebugEnabled)
            DebugLog.log("zzk","GuideFifthFragment:onViewCreated");

        if (shouldUseSimpleLayout()) {
            contentView = addContentLayout(R.layout.guide_content_layout);
            ImageView insetView = (ImageView) contentView.findViewById(R.id.iv_inset);
        } else {
            contentView = addContentLayout(R.layout.guide_content_with_animation_layout4);
            topBgView2 = contentView.findViewById(R.id.kg_guide_top_bg_iv);
            giftView = contentView.findViewById(R.id.kg_guide3_tips_gift_iv);
            noteImageView = (ImageView) contentView.findViewById(R.id.kg_guide3_content_note_iv);
            swipeView = contentView.findViewById(R.id.kg_guide3_tips_swipe_iv);
            liveRoomView = contentView.findViewById(R.id.kg_guide3_content_live_room_rly);
            chatView = contentView.findViewById(R.id.kg_guide3_content_chat_iv);
            bottomBgView = contentView.findViewById(R.id.kg_guide3_bottom_bg_iv);
            // The four animated views are hidden while the entrance is still due, so they first
            // appear through their own animations.
            if (isPageShown(2)) {
                setGiftViewsVisible(false);
            }
            adjustLayoutMargins();
        }
    }

    /**
     * 调整各个布局的边距
     */
    private void adjustLayoutMargins() {
        // 调用post，等待布局完成之后再调整
        if (contentContainer != null) {
            contentContainer.post(new Runnable() {

                @Override
                public void run() {
                    int height = topBgView2.getHeight();
                    int height2 = bottomBgView.getHeight();
                    // 调整swipe提示布局的边距，以保证位置
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipeView.getLayoutParams();
                    // The swipe tip's top margin equals the top image's height, measured when the
                    // runnable runs, with a 14 dp left margin.
                    layoutParams.setMargins(DisplayUtils.dip2px(KGApplication.getContext(), 14), height, 0, 0);
                    swipeView.setLayoutParams(layoutParams);

                    // 调整礼物提示布局的边距，以保证位置
                    layoutParams = (RelativeLayout.LayoutParams) giftView.getLayoutParams();
                    // The gift tip's bottom margin is two thirds of the bottom image's height,
                    // multiplied before dividing in int math. For example, 301 px gives 602 / 3 =
                    // 200 px, with a 56 dp right margin.
                    layoutParams.setMargins(0, 0, DisplayUtils.dip2px(KGApplication.getContext(), 56), height2 * 2 / 3);
                    giftView.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * 设置提示及内容控件的显示/隐藏状态
     */
    private void setGiftViewsVisible(boolean show) {
        setViewsVisible(show, giftView, swipeView, liveRoomView, chatView);
    }

    @Override
    protected void playEnterAnimation() {
        super.playEnterAnimation();
        if (shouldUseSimpleLayout()) {
            return;
        }
        // 只播放一次
        if (isPageShown(2)) {
            setGiftViewsVisible(false);

            // The screen width in px is the horizontal start offset of both slides. A value of
            // zero or less skips the animations and shows the views, returning before
            // setPageShown, so a later entry tries the entrance again.
            float translateY = DisplayUtils.getScreenWidth(getActivity());
            if (translateY <= 0) {
                setGiftViewsVisible(true);
                return;
            }
            // 透明度动画
            Animation alphaAni = new AlphaAnimation(0.0f, 1.0f);
            alphaAni.setDuration(500);
            // TranslateAnimation takes (fromX, toX, fromY, toY), so the live room starts one
            // screen width to the right and the chat one width to the left; both end at their
            // laid-out position over 500 ms.
            Animation translateUp = new TranslateAnimation(translateY, 0, 0, 0);
            translateUp.setDuration(500);
            Animation translateDown = new TranslateAnimation(-translateY, 0, 0, 0);
            translateDown.setDuration(500);
            // 直播间组件和聊天组件
            liveRoomAnimation = new AnimationSet(true);
            liveRoomAnimation.addAnimation(translateUp);
            liveRoomAnimation.addAnimation(alphaAni);
            liveRoomAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

            bindAnimationSetListener(liveRoomAnimation, liveRoomView);
            startAnimationDelayed(0, liveRoomView, liveRoomAnimation);
            chatAnimation = new AnimationSet(true);
            chatAnimation.addAnimation(translateDown);
            chatAnimation.addAnimation(alphaAni);
            chatAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            bindAnimationSetListener(chatAnimation, chatView);
            startAnimationDelayed(0, chatView, chatAnimation);

            // Cleared right after the slides start, so re-entering during them takes the else
            // branch.
            setPageShown(2, false);
        } else {
            setGiftViewsVisible(true);
            setupNoteAnimation();
        }
    }

    /**
     * 处理音符动画
     */
    private void setupNoteAnimation() {
        if (noteImageView != null) {
            // The background is set and then read back; noteAnimation is assigned only if the
            // result is an AnimationDrawable, and otherwise keeps its earlier value.
            noteImageView.setBackgroundResource(R.drawable.kg_guide_note_animal);
            Drawable background = noteImageView.getBackground();
            if (background instanceof AnimationDrawable) {
                noteAnimation = (AnimationDrawable) background;
            }
            startNoteAnimation();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // This only stops on hide; within this class the note animation starts only through
            // setupNoteAnimation.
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
            // Rewinding to frame 0 makes the stopped drawable show its first frame rather than the
            // frame where it halted.
            noteAnimation.selectDrawable(0);
        }
    }

    private void bindAnimationSetListener(AnimationSet animationSet, final View targetView) {
        // Used for the two sliding sets; their ends go to onLayerAnimationEnd, which tells them
        // apart by view id.
        animationSet.setAnimationListener(new Animation.AnimationListener() {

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
                onLayerAnimationEnd(targetView);
            }
        });
    }

    private void bindFadeListener(Animation animation, final View targetView) {
        // For the gift and swipe tips: the listener only reveals the view as it starts, and their
        // ends start nothing.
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
            }
        });
    }

    /**
     * 直播间和聊天组件动画播放完毕
     */
    private void onLayerAnimationEnd(View targetView) {
        // The views are null on the simple layout, where they were never looked up, so this
        // returns early there.
        if (targetView == null || liveRoomView == null || noteImageView == null) {
            return;
        }
        // Chat ending scales in both tips together with no delay; the live room ending starts the
        // note frame animation.
        if (targetView.getId() == chatView.getId()) {
            // 聊天组件动画结束后显示礼物和滑动提示图标，带动画效果
            giftAnimation = loadScaleAnimation();
            bindFadeListener(giftAnimation, giftView);
            startAnimationDelayed(0, giftView, giftAnimation);
            swipeAnimation = loadScaleAnimation();
            bindFadeListener(swipeAnimation, swipeView);
            startAnimationDelayed(0, swipeView, swipeAnimation);
        } else if (targetView.getId() == liveRoomView.getId()) {
            // 直播间动画播放完毕后，播放音符扩散的动画效果
            setupNoteAnimation();
        }
    }

    @Override
    protected void stopAnimations() {
        super.stopAnimations();
        cancelAnimations(liveRoomAnimation, chatAnimation, giftAnimation, swipeAnimation);
        // The note animation is a drawable frame animation rather than a view animation, so it is
        // stopped and rewound separately.
        stopNoteAnimation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAnimations();
        dismissFragment();
        if (DebugLog.isDebugEnabled)
            DebugLog.log("zzk","GuideFifthFragment:onDestroyView");
    }
}

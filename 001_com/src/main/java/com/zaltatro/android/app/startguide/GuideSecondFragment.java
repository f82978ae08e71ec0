/*
 * Builds the second guide page. On the simple layout it only resizes and re-anchors the background
 * images. On the animated layout it reveals a banner label and two content blocks with staggered
 * animations, and three tips scale in together once the second content block finishes. Two banner
 * circle views blink in a loop of delayed handler messages that schedule each other; the loop runs
 * only while the page is visible to the user and ends when the page is hidden or animations stop.
 * Page flag 1 decides whether the entrance plays; it is cleared after the first run, so later
 * entries show the tips at once.
 */
package com.zaltatro.android.app.startguide;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

/**
 * Description:新手引导-第二页
 */
public class GuideSecondFragment extends GuideFragment {

    /**
     * Created only on the animated path in onViewCreated and null on the simple layout;
     * startBannerCircles keeps it from being used there, because the circle views are also null on
     * that layout.
     */
    GuideSecondHandler handler;

    View bannerLabelView;
    View content1View;
    View content2View;
    View tips3dView;
    View tipsStarSoundView;
    View tipsSoundCommentView;
    View circle1View;
    View circle2View;
    /**
     * Mirrors the last value passed to setUserVisibleHint; scheduleHandlerMessage reads it to
     * decide whether the blink loop keeps going.
     */
    boolean userVisible;

    /**
     * Kept in fields so stopAnimations can cancel whichever were started; each stays null until
     * playEnterAnimation or startTipAnimations loads it.
     */
    Animation bannerLabelAnimation;
    Animation content1Animation;
    Animation content2Animation;
    Animation tips3dAnimation;
    Animation tipsStarSoundAnimation;
    Animation tipsSoundCommentAnimation;

    public GuideSecondFragment(){
        super();
        // Starting as not visible means no blink message is scheduled until
        // setUserVisibleHint(true) arrives.
        userVisible = false;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (DebugLog.isDebugEnabled)
            DebugLog.log("zzk","GuideSecondFragment:onViewCreated");

        // The animated views and the handler are not created on this branch, so the later methods
        // check for it or for null views.
        if (shouldUseSimpleLayout()) {
            contentView = addContentLayout(R.layout.guide_content_layout);
            ImageView insetView = (ImageView) contentView.findViewById(R.id.iv_inset);

            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topBgView.getLayoutParams();
            // The top background takes 68% of the screen height, cut to int; a 1920 px screen
            // gives 1305.6, stored as 1305 px.
            topLayoutParams.height = (int) (DisplayUtils.getScreenHeight(KGApplication.getContext()) * 0.68f);

            RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // The right image sits against the parent's right edge, directly above the content
            // view, 5 dp in from the edge.
            rightLayoutParams.addRule(RelativeLayout.ABOVE, contentView.getId());
            rightLayoutParams.rightMargin = DisplayUtils.dip2px(KGApplication.getContext(), 5);

            RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            leftLayoutParams.topMargin = 0;
        } else {
            contentView = addContentLayout(R.layout.guide_content_with_animation_layout3);

            bannerLabelView = contentView.findViewById(R.id.kg_guide2_banner_label_iv);
            content1View = contentView.findViewById(R.id.kg_guide2_content1_iv);
            content2View = contentView.findViewById(R.id.kg_guide2_content2_iv);
            tips3dView = contentView.findViewById(R.id.kg_guide2_tips_3d_iv);
            tipsStarSoundView = contentView.findViewById(R.id.kg_guide2_tips_star_sound_iv);
            tipsSoundCommentView = contentView.findViewById(R.id.kg_guide2_tips_sound_comment_iv);
            circle1View = contentView.findViewById(R.id.kg_guide2_banner_circle1_iv);
            circle2View = contentView.findViewById(R.id.kg_guide2_banner_circle2_iv);
            handler = new GuideSecondHandler(this);
            // The tips are hidden up front while the entrance is still due, so they first appear
            // through their own animations in playEnterAnimation.
            if (isPageShown(1)) {
                setTipsVisible(false);
            }
            adjustTipsLayout();
        }
    }

    private void startBannerCircles() {
        // Both circle views are null on the simple layout and before onViewCreated, so this also
        // stops the null handler from being reached. Otherwise the loop restarts from hidden:
        // circle 1 appears after 500 ms and circle 2 after 1000 ms.
        if(circle1View == null || circle2View == null){
            return;
        }
        circle1View.setVisibility(View.GONE);
        circle2View.setVisibility(View.GONE);
        scheduleHandlerMessage(HANDLER_SHOW_CIRCLE1, 500);
        scheduleHandlerMessage(HANDLER_SHOW_CIRCLE2, 1000);
    }

    /**
     * 定时控制圆点的显示
     */
    private void setViewVisibleAndSchedule(boolean show, View view, int delay, int what) {
        // The visibility change happens even when the page is hidden; only the follow-up message
        // depends on visibility.
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        scheduleHandlerMessage(what, delay);
    }
    private void scheduleHandlerMessage(int what, int delay){
        // Any queued copy of the same code is removed before sending, so calls from both
        // setUserVisibleHint and playEnterAnimation do not start a second, overlapping chain. When
        // the page is not visible, every pending message is dropped instead, which ends the loop
        // because nothing schedules it again.
        if (userVisible) {
            handler.removeMessages(what);
            handler.sendEmptyMessageDelayed(what, delay);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 调整Tips控件的位置
     */
    private void adjustTipsLayout() {
        // 调用post，等待布局完成之后再调整
        if (contentContainer != null) {
            contentContainer.post(new Runnable() {

                @Override
                public void run() {
                    // 调整3d提示控件的布局
                    int height = content2View.getHeight();
                    int height2 = tips3dView.getHeight();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tips3dView.getLayoutParams();
                    // The bottom margin is content2's height minus half the 3D tip's height, using
                    // integer division. For example, heights 200 and 61 give 200 - 30 = 170 px,
                    // with a fixed 12 dp left margin.
                    layoutParams.setMargins(DisplayUtils.dip2px(KGApplication.getContext(), 12), 0, 0, height - height2/2);
                    tips3dView.setLayoutParams(layoutParams);

                    // 调整音效评论提示控件的布局
                    layoutParams = (RelativeLayout.LayoutParams) tipsSoundCommentView.getLayoutParams();
                    // The sound comment tip gets the full content2 height as its bottom margin and
                    // a 20 dp right margin.
                    layoutParams.setMargins(0, 0, DisplayUtils.dip2px(KGApplication.getContext(), 20), height);
                    tipsSoundCommentView.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * 设置Tips控件的显示/隐藏状态
     *
     * @param show      true-显示 false-隐藏
     */
    private void setTipsVisible(boolean show) {
        setViewsVisible(show, bannerLabelView, content1View,
                content2View, tips3dView, tipsStarSoundView, tipsSoundCommentView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This is stored before startBannerCircles runs so its scheduling sees the new state:
        // becoming visible starts the loop, and becoming hidden hides both circles and clears
        // pending messages.
        userVisible = isVisibleToUser;
        if (!this.shouldUseSimpleLayout()) {
            startBannerCircles();
        }
    }

    private static final int HANDLER_SHOW_CIRCLE1 = 0;
    private static final int HANDLER_SHOW_CIRCLE2 = 1;
    private static final int HANDLER_HIDE_CIRCLE1 = 2;
    private static final int HANDLER_HIDE_CIRCLE2 = 3;

    /**
     * Holds only a weak reference, so delayed messages do not keep the fragment alive; once the
     * fragment is collected, incoming messages are ignored. The no-argument Handler binds to the
     * looper of the thread that runs onViewCreated.
     */
    static class GuideSecondHandler extends Handler {

        private WeakReference<GuideSecondFragment> fragmentRef;

        public GuideSecondHandler(GuideSecondFragment fragment) {
            super();
            fragmentRef = new WeakReference<GuideSecondFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            GuideSecondFragment fragment = fragmentRef.get();
            // Each message shows or hides one circle and schedules the opposite one. Circle 1
            // stays visible 1000 ms and hidden 500 ms; circle 2 is visible 500 ms and hidden 1000
            // ms, so both repeat every 1500 ms. Tracing from startBannerCircles: circle 1 shows at
            // 500 and circle 2 at 1000; both hide at 1500; circle 1 returns at 2000 and circle 2
            // at 2500. The literals 0 to 3 equal the HANDLER_ constants.
            if (msg.what == 0) {
                fragment.setViewVisibleAndSchedule(true, fragment.circle1View, 1000, HANDLER_HIDE_CIRCLE1);
            } else if (msg.what == 1) {
                fragment.setViewVisibleAndSchedule(true, fragment.circle2View, 500, HANDLER_HIDE_CIRCLE2);
            } else if (msg.what == 2) {
                fragment.setViewVisibleAndSchedule(false, fragment.circle1View, 500, HANDLER_SHOW_CIRCLE1);
            } else if (msg.what == 3) {
                fragment.setViewVisibleAndSchedule(false, fragment.circle2View, 1000, HANDLER_SHOW_CIRCLE2);
            }
        }
    }

    @Override
    protected void playEnterAnimation() {
        super.playEnterAnimation();
        // The simple layout has none of the animated views, so only the base class entrance runs.
        if (shouldUseSimpleLayout()) {
            return;
        }
        // 提示控件支持动画出场，只播放一次
        if (isPageShown(1)) {
            // Each view stays hidden until its own onAnimationStart, so nothing flashes before its
            // delay ends; label, content1 and content2 start at 0, 100 and 300 ms.
            setTipsVisible(false);
            bannerLabelAnimation = loadScaleAnimation();
            bindAnimationListener(bannerLabelAnimation, bannerLabelView);
            startAnimationDelayed(0, bannerLabelView, bannerLabelAnimation);
            content1Animation = loadTranslateAnimation();
            bindAnimationListener(content1Animation, content1View);
            startAnimationDelayed(100, content1View, content1Animation);
            content2Animation = loadTranslateAnimation();
            bindAnimationListener(content2Animation, content2View);
            startAnimationDelayed(300, content2View, content2Animation);

            // The flag is cleared as soon as the sequence starts, not when it ends, so re-entering
            // while it still runs shows the tips directly.
            setPageShown(1, false);
        } else {
            setTipsVisible(true);
        }
        // The circles restart on both branches, but messages are only queued if the page is
        // currently marked visible.
        startBannerCircles();
    }

    /**
     * This is shared by the banner and tip animations. Their end callbacks compare view ids, so
     * only content2 finishing starts the three tips, and the tips finishing starts nothing
     * further.
     */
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
                if (targetView == null || content2View == null) {
                    return;
                }
                if (targetView.getId() == content2View.getId()) {
                    // banner文字区域动画播放完毕后，开始播放右下方tip区域动画
                    startTipAnimations();
                }
            }
        });
    }

    /**
     * 开始播放右下方tip区域动画
     */
    private void startTipAnimations() {
        // 3d
        tips3dAnimation = loadScaleAnimation();
        bindAnimationListener(tips3dAnimation, tips3dView);
        // All three tips start at the same moment, with no stagger.
        startAnimationDelayed(0, tips3dView, tips3dAnimation);
        // 音效评论
        tipsSoundCommentAnimation = loadScaleAnimation();
        bindAnimationListener(tipsSoundCommentAnimation, tipsSoundCommentView);
        startAnimationDelayed(0, tipsSoundCommentView,tipsSoundCommentAnimation);
        // 星光音效
        tipsStarSoundAnimation = loadScaleAnimation();
        bindAnimationListener(tipsStarSoundAnimation, tipsStarSoundView);
        startAnimationDelayed(0, tipsStarSoundView, tipsStarSoundAnimation);
    }

    @Override
    protected void stopAnimations() {
        super.stopAnimations();
        cancelAnimations(bannerLabelAnimation, tips3dAnimation, tipsStarSoundAnimation, tipsSoundCommentAnimation,
                content1Animation, content2Animation);
        // This also ends the blink loop; the handler is null on the simple layout, hence the
        // check.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Animations and queued blink messages are cleared after the base teardown, so no message
        // later changes the circles of the removed view.
        stopAnimations();
        dismissFragment();
        if (DebugLog.isDebugEnabled)
            DebugLog.log("zzk","GuideSecondFragment:onDestroyView");
    }
}

/*
 * Base class for the onboarding pages. onCreateView inflates the page layout chosen by the
 * position argument and, for the first four positions, fills the title texts and adjusts their
 * margins. onViewCreated finds the content container that addContentLayout fills, so subclasses
 * must call super before adding content. Subclasses override playEnterAnimation and stopAnimations
 * and use the helpers here to load, start, chain and cancel view animations, with per-page "still
 * to play" flags kept in the hosting GuideActivity. shouldUseSimpleLayout returns the constant
 * true, so subclasses take their static-layout branches.
 */
package com.zaltatro.android.app.startguide;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.viper.R;

@SuppressLint("NewApi")
public class GuideFragment extends Fragment {
    private final int animDuration = 500;
    protected int position;
    /** 布局资源id */
    protected static final int[] guideLayouts = new int[] { R.layout.kg_guide_layout, R.layout.kg_guide_layout,
            R.layout.kg_guide_layout, R.layout.kg_guide_layout, R.layout.kg_guide_layout_app_recommend_page };
    /** 启动页需要显示的文字 */
    protected final HighlightText[] guidePages = new HighlightText[] {
            new HighlightText("", "缤纷娱乐资讯尽在酷狗号", "看你想看，听你想听"),
            new HighlightText("", "音乐圈有大咖", "精心挑选大咖喜欢的歌给你"),
            new HighlightText("", "播放页左滑有惊喜", "歌曲的相关信息都在这里"),
            new HighlightText("", "评论区有同城标签", "快去找找谁和你同城"), };
    /** 每页下面依次出现的控件，动画播放区域 */
    protected View contentView;
    protected RelativeLayout contentLayout;
    /**
     * Written by setupScreenSize only when the shared GuideState is not ready yet; otherwise it
     * stays 0.
     */
    private int screenWidth = 0;
    protected KGImageView topBgView;
    protected KGImageView leftImageView;
    protected KGImageView rightImageView;
    protected ImageView topTitleView;
    protected ImageView middleTitleView;
    protected ImageView contentPersonView;
    
    /**
     * Reads the hosting GuideActivity's flag for the page index, where true means that page's
     * entrance sequence is still to play. Outside a GuideActivity it returns false, so no sequence
     * starts, and index must be within pageFlags.
     */
    protected boolean isPageShown(int index) {
        if (getActivity() instanceof GuideActivity) {
            return ((GuideActivity) getActivity()).pageFlags[index];
        }
        return false;
    }
    
    /**
     * Does nothing when the host is not a GuideActivity.
     */
    protected void setPageShown(int index, boolean shuow) {
        if (getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).pageFlags[index] = shuow;
        }
    }
    
    protected void setupScreenSize() {
        // 保存屏幕尺寸至GuideState
        if (!GuideState.getInstance().isReady()) {
            Activity act = getActivity();
            Display display = act.getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            final int screenHeight = display.getHeight();
            final int topOffset = DisplayUtils.dip2px(act, 272);
            GuideState.getInstance().setState(screenWidth,screenHeight, topOffset);
        }
    }

    /** 滑动区域下面的内容容器 */
    protected PercentRelativeLayout contentContainer;
    private AnimatorSet animatorSet = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        // position defaults to 0 when no arguments are given and indexes guideLayouts, which has
        // five entries, so position 4 gets the last layout and skips the text setup below because
        // guidePages has only four.
        final View view = inflater.inflate(guideLayouts[position], container, false);
        if(position < guidePages.length) {
            topBgView = (KGImageView) view.findViewById(R.id.top_bg_view);
            leftImageView = (KGImageView) view.findViewById(R.id.guide_left_imgview);
            rightImageView = (KGImageView) view.findViewById(R.id.guide_right_imgview);
            
            TextView textView = (TextView) view.findViewById(R.id.iv_title);
            TextView altTextView = (TextView) view.findViewById(R.id.iv_secondary_title);
            PercentRelativeLayout.LayoutParams mainParams = (PercentRelativeLayout.LayoutParams) textView.getLayoutParams();
            PercentRelativeLayout.LayoutParams altParams = (PercentRelativeLayout.LayoutParams) altTextView.getLayoutParams();
            int[] screen = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
            // Moves the title 2 dp further down while keeping it a percent: with topMarginPercent
            // 0.1, screen[1] of 1920 and 2 dp = 6 px, the margin becomes (192 + 6) / 1920 =
            // 0.103125.
            float offset = (mainParams.getPercentLayoutInfo().topMarginPercent * screen[1]);
            int newOffsetPx =  (int) offset + DisplayUtils.dip2px(KGCommonApplication.getContext(), 2);
            float newOffsetDecimal = newOffsetPx * 1.0f / screen[1];
            mainParams.getPercentLayoutInfo().topMarginPercent = newOffsetDecimal;
            // The secondary title gets a fixed 4% bottom margin.
            altParams.getPercentLayoutInfo().bottomMarginPercent = 0.04f;
            if(textView != null) {
                textView.setText(guidePages[position].buildLeftSpannable());
            }
            if(altTextView != null) {
                altTextView.setText(guidePages[position].buildAltSpannable());
            }
            
        }
        view.setTag(position);
        return view;
    }

    protected View addContentLayout(int layoutId) {
        // Inflated without a parent so the percent layout params built below are the ones applied
        // when the view is added.
        View contentView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.iv_secondary_title);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The simple layout fills the whole container with no top gap; the animated one keeps a 4%
        // gap under the secondary title.
        if(GuideFragment.shouldUseSimpleLayout()) {
            params.getPercentLayoutInfo().topMarginPercent = 0.00f;
            params.getPercentLayoutInfo().heightPercent = 1.0f;
            params.getPercentLayoutInfo().widthPercent = 1.0f;
        } else {
            params.getPercentLayoutInfo().topMarginPercent = 0.04f; 
        }
        // Requires contentContainer from onViewCreated; it is null before that.
        contentContainer.addView(contentView, params);
        return contentView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses rely on this lookup, so they call super.onViewCreated before
        // addContentLayout.
        contentContainer = (PercentRelativeLayout) findGuideView(R.id.guide_content_container);
        if (findGuideView(R.id.btn_start)!=null) {
            // INVISIBLE hides the start button while keeping its space in the layout.
            findGuideView(R.id.btn_start).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Below API 11 the screen size and the shared views are not set up at all.
        if (!isAnimationSupported()) {
            return;
        }
        setupScreenSize();

        topTitleView = (ImageView) findGuideView(R.id.top_title);
        middleTitleView = (ImageView) findGuideView(R.id.middle_title);
        contentPersonView = (ImageView) findGuideView(R.id.content_person);
        contentLayout = (RelativeLayout) findGuideView(R.id.content);
        if (contentLayout != null) {
            DisplayUtils.fitStatusBar(contentLayout, getActivity());
        }
    }
    
    /**
     * Returns the constant true; every page branches on it in onViewCreated and
     * playEnterAnimation, and addContentLayout branches on it too.
     */
    public static boolean shouldUseSimpleLayout() {
        return true;
    }
    
    /**
     * Returns null before onCreateView has produced a view and after that view is destroyed.
     */
    public View findGuideView(int viewId) {
        final View view = getView();
        if(view == null) {
            return null;
        }else {
            return view.findViewById(viewId);
        }
    }

    public boolean isAnimationSupported() {
        // HONEYCOMB is API level 11.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    /**
     * 以静态图片开始，所有可见元素静默，需要启动动画时，执行此方法
     */
    protected void playEnterAnimation() {
        
    }
    
    /**
     * 界面销毁时，停止执行中的动画
     */
    protected void stopAnimations() {
        
    }
    
    protected Animation loadTranslateAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_in_translationy);
        return animation;
    }
    
    protected Animation loadScaleAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_in_scale);
        return animation;
    }
    
    /**
     * Null entries are skipped; hidden views use INVISIBLE rather than GONE, so the layout does
     * not shift when they appear.
     */
    protected void setViewsVisible(boolean visivle, View... views) {
        if (views == null || views.length <= 0) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visivle ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
    
    public void dismissFragment() {
        try {
            // commitAllowingStateLoss lets the removal go ahead even after state has been saved;
            // any exception is printed and ignored.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void cancelAnimations(Animation... animations) {
        if (animations == null || animations.length <= 0) {
            return;
        }
        int length = animations.length;
        for (int i = 0; i < length; i++) {
            Animation anim = animations[i];
            if (anim != null) {
                // Each animation is cancelled and then loses its listener; null entries let
                // callers pass fields that were never assigned.
                anim.cancel();
                anim.setAnimationListener(null);
            }
        }
    }
    
    protected void startAnimationDelayed(int delayMills, final View view, final Animation anim) {
        if (view == null || anim == null) {
            return;
        }
        // A zero or negative delay starts the animation at once; otherwise the start is posted to
        // the view, for example 200 ms for the first page's second icon.
        if (delayMills <= 0) {
        	view.startAnimation(anim);
        } else {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                	view.startAnimation(anim);
                }
            }, delayMills);
        }
    }
}

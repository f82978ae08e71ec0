/*
 * Holds the player's top row of function buttons and exposes their views, texts and visibility to
 * the host, which passes one click listener for all of them. It also runs a one-time guide bubble
 * beside the photo-mode button. showGuide waits 300 ms, aligns the guide through a left margin
 * computed in applyGuideOffset, then plays an in animation and a settle animation. A fade-out
 * scheduled 5 s after the start removes the guide. The static guideShown flag is shared by every
 * instance, and two layout listeners re-run showGuide and the alignment until the fade-out or
 * detaching unregisters them.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.eq.utils.RedHotUtil;
import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.domain.func.event.PlayerCommandEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.widget.TintedBitmapDrawable;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * 播放器顶部功能按钮组
 */
public class TopFuncView extends RelativeLayout {
    private LinearLayout topFunc1Layout;
    private LinearLayout rootLayout;

    private View mvLayout;
    private View eqLayout;
    private View photoModeLayout;
    private View qcLayout;

    private View waveView1;
    private View waveView2;

    private LinearLayout songInfoLayout;

    /**
     * Calls showGuide on every layout pass of this view; once a guide has started, the first-use
     * flag and guideShown make these repeated calls return early.
     */
    View.OnLayoutChangeListener guideLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            showGuide();
        }
    };
    /**
     * Re-aligns the guide after each layout pass, because a layout pass can move the photo-mode
     * button that the guide is aligned with.
     */
    View.OnLayoutChangeListener marginLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            refreshGuideOffset();
        }
    };
    /**
     * Guide bounds in rootLayout coordinates, captured once by applyGuideOffset while the guide
     * still sits at its unshifted position.
     */
    Rect guideRect = new Rect();
    private View guideView;
    private TextView qcText;
    private TextView eqBtn;
    private TextView imgModeBtn;
    private TextView extNameView;
    private TextView sampleRateView;
    private TextView sampleFmtView;
    private TextView bitRateView;
    private int guideWidthHint = 1167;
    private int guideHeightHint = 1083;

    private float guideScaleX = 1.5f;
    private float guideScaleY = 1.5f;
    private ImageView eqRedGuide;
    private int guideColor;
    /**
     * Static, so it is shared by all instances; the fade-out end and onHostPause reset it.
     */
    static boolean guideShown = false; // 引导是否正在展示中
    /**
     * Set once guideRect has been filled, so later alignments measure from the guide's first
     * position rather than from a shifted one.
     */
    private boolean guideRectCached;
    private RelativeLayout rqModeLayout;

    /**
     * Inflates the layout with this view as parent and attaches it, so the findViewById calls in
     * initViews find the children.
     */
    public TopFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.player_top_func_layout, this, true);
        setClickable(true); //防止滑动穿透
        initViews();
    }

    public TopFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        songInfoLayout = (LinearLayout) findViewById(R.id.song_info_layout);
        extNameView = (TextView) findViewById(R.id.ext_name);
        sampleRateView = (TextView) findViewById(R.id.sample_rate);
        sampleFmtView = (TextView) findViewById(R.id.sample_fmt);
        bitRateView = (TextView) findViewById(R.id.bit_rate);
        qcLayout = findViewById(R.id.player_tone_quality_layout);
        qcText = (TextView) findViewById(R.id.player_tone_quality_change);
        eqBtn = (TextView) findViewById(R.id.player_eq_btn);
        imgModeBtn = (TextView) findViewById(R.id.player_photo_mode_btn);
        rqModeLayout = (RelativeLayout) findViewById(R.id.rlRqMode);
        topFunc1Layout = (LinearLayout) findViewById(R.id.player_top_func1);
        rootLayout = (LinearLayout) findViewById(R.id.llTopViewRoot);
        waveView1 = findViewById(R.id.headRegion_bg1);
        waveView2 = findViewById(R.id.headRegion_bg2);
        mvLayout = findViewById(R.id.player_mv_layout);
        eqLayout = findViewById(R.id.player_eq_layout);
        photoModeLayout = findViewById(R.id.player_photo_mode_layout);
        eqRedGuide = (ImageView) findViewById(R.id.player_eq_red_guide);
        qcText.setSelected(true);
        imgModeBtn.setSelected(true);

        //根据环绕的情况判断是否要出HOT标
        hasRedHot = SettingPreferences.getInstance().isShowViperEqFirst() &&
                !SettingPreferences.getInstance().isOprateViperEq() &&
                !AudioSettingsPreferences.getInstance().isAnyEqOpen();

        // hasRedHot was set just above, and only when the show-first setting is on, the setting
        // has not been operated and no EQ is open. Its field initializer ran before this
        // constructor body, so that value stands. When RedHotUtil.isRedHot(1) holds, the dot is
        // still shown but hasRedHot is forced false, so the field records only the settings-driven
        // case.
        boolean isViperHot = RedHotUtil.isRedHot(1);
        if (isViperHot) {
            hasRedHot = false;
        }
        // An exposure event is tracked in the background each time the dot is shown here.
        if (hasRedHot || isViperHot) {
            eqRedGuide.setVisibility(VISIBLE);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.EQ_RED_GUIDE_EXPOSE));
        } else {
            eqRedGuide.setVisibility(GONE);
        }
    }

    public void setSongInfoVisible(int visibleState) {
        this.songInfoLayout.setVisibility(visibleState);
    }

    public TextView getExtName() {
        return extNameView;
    }

    /**
     * Replaces only the reference that the getter returns; the inflated view stays in the layout,
     * and the view passed in is not added. The other three setters below work the same way.
     */
    public void setExtName(TextView extName) {
        this.extNameView = extName;
    }

    public TextView getSampleRate() {
        return sampleRateView;
    }

    public void setSampleRate(TextView sampleRate) {
        this.sampleRateView = sampleRate;
    }

    public TextView getSampleFmt() {
        return sampleFmtView;
    }

    public void setSampleFmt(TextView sampleFmt) {
        this.sampleFmtView = sampleFmt;
    }

    public TextView getBitRate() {
        return bitRateView;
    }

    public void setBitRate(TextView bitRate) {
        this.bitRateView = bitRate;
    }


    // 可以换音质进行试听的歌曲，显示音质changelayout
    public void setQualityVisibility(boolean visible) {
        // Source types 1 and 2, and any wrapper whose source is fixed, always hide the quality
        // switch whatever visible says. With no current wrapper, the switch follows visible.
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
        if (wrapper != null && (wrapper.getSourceType() == 2 ||
                wrapper.getSourceType() == 1 || wrapper.isSourceFixed())) {
            PlayerUtils.setViewsVisible(false, new View[]{qcLayout});
        } else {
            PlayerUtils.setViewsVisible(visible, new View[]{qcLayout});
        }
    }

    /**
     * The MV entry is hidden whatever is passed. visible only decides whether the guide re-aligns
     * on later layouts, and nothing is added when no guide exists.
     */
    public void setMVVisibility(boolean visible) {
        //设置不显示
        PlayerUtils.setViewsVisible(false, new View[]{mvLayout});

        if (guideView == null) {
            return;
        }
        if (visible) {
            addOnLayoutChangeListener(marginLayoutListener);
        }
    }

    //点击监听
    public void setTopFunClickListener(OnClickListener listener) {
        // One listener serves every button, so it must tell them apart by view id. The guide and
        // the song-info area get it too when present, though showGuide later replaces the guide's
        // listener with its own.
        qcLayout.setOnClickListener(listener);
        mvLayout.setOnClickListener(listener);
        eqLayout.setOnClickListener(listener);
        photoModeLayout.setOnClickListener(listener);
        if (guideView != null) {
            guideView.setOnClickListener(listener);
        }
        if (songInfoLayout != null) {
            songInfoLayout.setOnClickListener(listener);
        }
    }

    public View getQcLayout() {
        return qcLayout;
    }

    //波动背景1
    public View getWaveView1() {
        return waveView1;
    }

    public void setWaveView1(int visibility) {
        waveView1.setVisibility(visibility);
    }

    //波动背景2
    public View getWaveView2() {
        return waveView2;
    }

    public void setWaveView2(int visibility) {
        waveView2.setVisibility(visibility);
    }

    public void setQCText(String text) {
        qcText.setText(text);
    }

    public void setImgModeText(Pair<CoverTypeHelper.CoverType, String> modeInfo) {
        String text = modeInfo.second;
        imgModeBtn.setText(text);
    }

    public void setEQText(String text) {
        eqBtn.setText(text);
    }

    public TextView getmImgModeBtn() {
        return imgModeBtn;
    }

    private boolean isInRunning;

    /**
     * While this is true, setVisibility below turns any request into GONE. Clearing it does not
     * restore visibility; a later setVisibility call must do that.
     */
    public void setIsInRunning(boolean isRunning) {
        isInRunning = isRunning;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(isInRunning ? GONE : visibility);
    }

    private boolean hasRedHot = false; //是否有环绕未使用的引导

    private void unregisterLayoutListeners() {
        // Each removal runs on a later main-thread message through photoModeLayout's queue, not
        // inline. Removing a listener that was never added has no effect.
        photoModeLayout.post(new Runnable() {
            @Override
            public void run() {
                if (guideLayoutListener != null) removeOnLayoutChangeListener(guideLayoutListener);
            }
        });
        photoModeLayout.post(new Runnable() {
            @Override
            public void run() {
                if (marginLayoutListener != null)
                    removeOnLayoutChangeListener(marginLayoutListener);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops both layout listeners, so later layout passes stop calling into the
        // guide code.
        unregisterLayoutListeners();
    }

    /** The host page pauses: a guide on its way in is taken down; it is not shown again. */
    public void onHostPause() {
        // Because guideShown is static, resetting it would let any instance start a guide again.
        // However, showGuide already cleared the first-use flag when this guide began, so later
        // calls return at their first check.
        if (guideView != null && guideShown) {
            guideView.clearAnimation();
            guideView.setVisibility(View.GONE);
            guideShown = false;
        }
    }

    /** Lays the bar out again and puts the guide back beside the photo-mode button. */
    public void refresh() {
        // Layout is requested first. refreshGuideOffset then posts the alignment, so positions are
        // read on a later main-thread message.
        requestLayout();
        refreshGuideOffset();
    }

    /**
     * 显示引导layout
     */
    public void showGuide() {
        if (!AudioSettingsPreferences.getInstance().isFirstUseRunTag()) { // 非本配置引导时亦返回
            return;
        }
        if (guideView == null) { // 引导页面已删除时亦返回
            return;
        }
        // INVISIBLE keeps the guide in layout with real bounds for the alignment, while it stays
        // unseen until startGuideAnimation makes it VISIBLE.
        guideView.setVisibility(View.INVISIBLE);
        // A tap on the guide posts a PlayerCommandEvent on the default EventBus. This listener is
        // set even when a guide is already running and the call returns just below.
        guideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PlayerCommandEvent((short) 21));
            }
        });
        if (guideShown) return; // 已在展示中则不重复展示
        {
            guideShown = true;
        }

        // The background is the guide bitmap tinted black. postDelayed of 300 ms defers the
        // alignment and the animation until after this call has returned.
        guideView.setBackgroundDrawable(getGuideDr());
        guideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyGuideOffset(); // 在delay中定位和播放动画，其中guideView总在默认位置，做位置补偿
                startGuideAnimation();
            }
        }, 300);
        // The first-use flag is cleared now, before the delayed start runs, so any later call from
        // this or another instance returns at the first check.
        AudioSettingsPreferences.getInstance().setFirstUseRunTag(false);
    }

    private void refreshGuideOffset() {
        //剩余任务推入下一次主线程消息,确保View UI绘制已完成
        photoModeLayout.post(new Runnable() {
            @Override
            public void run() {
                applyGuideOffset();
            }
        });
    }

    /**
     * Each animation is reloaded from its resource every time its stage starts; these fields hold
     * the latest one.
     */
    Animation guideInAnim, guideInAnim2, guideOutAnim;

    /**
     * The fade-out is scheduled 5000 ms after the in animation starts and does not wait for it. If
     * the in and settle animations together run longer than that, the fade-out replaces whichever
     * one is playing.
     */
    private void startGuideAnimation() {
        if (guideView == null) return;
        guideView.setVisibility(View.VISIBLE);
        guideInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.kg_play_mode_guide_in);
        guideInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playGuideFadeIn(); // 当飞入动效完成后丝滑过渡到一种稳定态
            }
        });
        guideView.startAnimation(guideInAnim);
        guideView.postDelayed(new Runnable() {

            @Override
            public void run() {
                playGuideFadeOut();
            }
        }, 5000);
    }

    /**
     * 飞入丝滑过渡
     */
    private void playGuideFadeIn() {
        // Starting this animation replaces the finished in animation on the guide, leaving it in
        // its settled state until the fade-out.
        if (guideView == null) return;
        guideInAnim2 = AnimationUtils.loadAnimation(getContext(), R.anim.kg_play_mode_guide_in2); // 丝滑演化
        guideView.startAnimation(guideInAnim2);
    }

    /**
     * 淡出消失
     */
    private void playGuideFadeOut() {
        if (guideView == null) return;
        guideOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.kg_play_mode_guide_out);
        guideView.startAnimation(guideOutAnim);
        // This is set after startAnimation but before any frame is drawn, because drawing happens
        // on a later main-thread pass; the listener set below is attached in time for the same
        // reason.
        guideOutAnim.setFillAfter(true); // 动画结束后该View对应状态保持
        guideOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the guide is taken out of its parent and the field is nulled when it
                // still has a parent. Every guide method then returns at its null check, and both
                // layout listeners are dropped.
                guideShown = false;
                if (guideView != null && guideView.getParent() != null) {
                    ((ViewGroup) guideView.getParent()).removeView(guideView);
                    guideView = null;
                }
                unregisterLayoutListeners();
            }
        });
    }

    private Drawable getGuideDr() {
        return createGuideDrawable(0);
    }

    /**
     * Stores black in guideColor and returns the guide background bitmap tinted with it.
     */
    private Drawable createGuideDrawable(int resId) {
        guideColor = getResources().getColor(R.color.black);
        return new TintedBitmapDrawable(getContext().getResources(), R.drawable.kg_bg_play_mode_guide, guideColor);
    }

    /**
     * 应用guide偏移
     */
    private void applyGuideOffset() {
        if (photoModeLayout == null || guideView == null) {
            return; // 引导设置已变更该引导箭头已置空
        }
        // Both views must be descendants of rootLayout, or offsetDescendantRectToMyCoords throws.
        // The guide rect is read only once, while the photo-mode rect is read fresh on each call
        // because that button can move.
        if (!guideRectCached) {
            guideView.getDrawingRect(guideRect);
            rootLayout.offsetDescendantRectToMyCoords(guideView, guideRect);
            guideRectCached = true;
        }
        Rect memoReplayRect = new Rect();
        photoModeLayout.getDrawingRect(memoReplayRect);
        rootLayout.offsetDescendantRectToMyCoords(photoModeLayout, memoReplayRect);
        // Horizontal centres are compared. With the guide centred at x=100 and the photo-mode
        // button at x=160, guideOffsetX is 100-160=-60, negated to 60, and becomes the guide's
        // left margin, pushing it right toward the button.
        int guideX = guideRect.left + (guideRect.right - guideRect.left) / 2; // 居中
        int memoReplayX = memoReplayRect.left + (memoReplayRect.right - memoReplayRect.left) / 2; // 居中
        int guideOffsetX = guideX - memoReplayX;
        // 更佳的效果调整
        guideOffsetX = -guideOffsetX;
        // The cast requires the guide's parent to be a LinearLayout. The new margin replaces any
        // earlier one, so repeated calls measured from the cached rect do not accumulate.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) guideView.getLayoutParams();
        layoutParams.setMargins(guideOffsetX, 0, 0, 0);
        guideView.requestLayout();
    }
}

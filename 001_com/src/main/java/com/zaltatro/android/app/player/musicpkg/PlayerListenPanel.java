/*
 * Hosts the trial-listen prompt as a view that slides up to show and down to hide, and hands text,
 * style and reporting to a ListenPromptController created in the constructor. setPanelStatus is
 * the entry point. It records the requested state, and while an animation runs it only updates
 * that record. onAnimationEndProcess then settles the view, clears the animating flag and replays
 * setPanelStatus if the request changed in the meantime. The end step can come from the animator's
 * end callback, a main-thread message delayed 1100 ms, or reset. In play-page mode there is no
 * slide and the end step runs at once.
 */
package com.zaltatro.android.app.player.musicpkg;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.report.StatusResult;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 付费试听面板
 */
public class PlayerListenPanel extends PercentRelativeLayout {
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ListenPanelMode {
    }

    /**
     * Bar mode slides with an animation. Play-page mode switches at once and is made invisible
     * rather than hidden.
     */
    public static final int LISTEN_PANEL_MODE_BAR = 1;//播放条模式
    public static final int LISTEN_PANEL_MODE_PLAY_PAGE = 2;//播放页模式

    private TextView openMusicText;

    /**
     * The last requested state, not the view's current visibility. getIsVisible reads it, and the
     * end step compares against it.
     */
    private boolean visible;
    /**
     * True from the start of a show or hide until onAnimationEndProcess runs. While it is set,
     * setPanelStatus only records requests.
     */
    private boolean animating;
    /**
     * The event flag of the last request, replayed with visible when the request changed
     * mid-animation.
     */
    private boolean sendEvent;
    /**
     * Created lazily by getAnimHandler.
     */
    private Handler animHandler;
    /**
     * 自动高度
     */
    private boolean autoHeight;

    private ListenPromptController promptController;

    public PlayerListenPanel(Context context) {
        this(context, null);
    }

    public PlayerListenPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerListenPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The controller is bound before this text is set. This default stands until updateMemberPrice
     * or setListenPanelButtonText replaces it.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.kg_play_music_pkg_song_prompt, this, true);
        promptController = new ListenPromptController();
        promptController.bindViews(findViewById(R.id.kg_play_music_pkg_song_prompt_layout));
        openMusicText = (TextView) findViewById(R.id.kg_play_music_pkg_song_open_music);
        int iOpenVip = UserVipHelper.getUserHadWelfare();
        int iOpenVipPrice = UserVipHelper.getWelfarePrice();
        // Same welfare rule as the controller. getUserHadWelfare 0 with price 6 gives "首开6元";
        // anything else gives "开通会员".
        if (iOpenVip == 0 && iOpenVipPrice != 0) {
            openMusicText.setText("首开" + iOpenVipPrice + "元");
        } else {
            openMusicText.setText("开通会员");
        }
    }

    /**
     * 传入所在的音乐功能页面
     */
    public void setPromptListener(int statSrouce,
                                  ListenPromptController.PanelShowingChecker check) {
        promptController.setSourceListener(statSrouce, check);
    }

    public void setMemberPrice(boolean isMember, int memberPrice) {
        promptController.updateMemberPrice(isMember, memberPrice);
    }

    public void refreshPrompt() {
        promptController.refreshIfVisible();
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    public boolean isAutoHeight() {
        return this.autoHeight;
    }

    public void setListenPanelMode(@ListenPanelMode int mode) {
        promptController.setMode(mode);
    }

    public void setListenPanelButtonText(String text) {
        promptController.setButtonText(text);
    }

    /**
     * Shows or hides the panel and, if isSendEvent is set, posts command 131 with the new state
     * and a height once it settles.
     */
    public void setPanelStatus(final boolean canVisible, final boolean isSendEvent) {
        if (DebugLog.enabled) {
            DebugLog.debug("PlayerListenPanel" + hashCode(),
                    "setPanelStatus canVisible:" + canVisible + ",isSendEvent:" + isSendEvent);

        }
        if (animating) {//正在做动画忽略本次操作
            //记录最终的状态，等动画完成时做一次状态检测
            visible = canVisible;
            sendEvent = isSendEvent;
            return;
        }

        // Compares against the view's actual visibility, so a request that matches it does nothing
        // and sends no event.
        boolean isVisible = PlayerUtils.isVisible(this);
        if (canVisible == isVisible) {//状态没有变化，不需要发送状态变化命令
            return;
        }
        animating = true;
        visible = canVisible;
        sendEvent = isSendEvent;

        // miniHeight is the slide distance: screen height times the panel fraction. For example, a
        // 2000 px screen and a fraction of 0.1 give 200 px. offsetHeight is computed the same way
        // from the offset fraction.
        int displayH = DisplayUtils.getScreenSize(getContext())[1];
        float panelH = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_listen_part_panel_h);
        float paddingH = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_listen_part_panel_offset);
        final float miniHeight = displayH * panelH;
        final float offsetHeight = displayH * paddingH;

        final ObjectAnimator animator;
        // Showing restyles first and makes the view visible before it slides in. It also asks the
        // controller for an exposure report, which is deferred if the host says the panel is not
        // showing yet.
        if (canVisible) {
            promptController.updateViewStyle();
            animator = ObjectAnimator.ofFloat(this, "Radio", 0, 1);
            PlayerUtils.showViews(this);
            promptController.checkAndReport();
        } else {
            animator = ObjectAnimator.ofFloat(this, "Radio", 1, 0);
        }

        final AnimEndTask animEndTask = new AnimEndTask(canVisible, isSendEvent, miniHeight, offsetHeight);
        //播放页模式不做动画，直接执行动画的结束回调
        if (promptController.getMode() == LISTEN_PANEL_MODE_PLAY_PAGE) {
            // Runs the end step synchronously, which clears animating. The animator is never
            // started in this mode, so the listeners below do not fire.
            animEndTask.run();
            //发送面板状态指令
            if (isSendEvent) {
                // Play-page mode posts the event here because onAnimationEndProcess skips it in
                // that mode. The height is the view height plus miniHeight, for example 120 + 200
                // = 320.
                DebugLog.info("PlayerListenPanel", "setPanelStatus: " +  (int) (ViewUtils.getViewHeight(this) + miniHeight));
                StatusResult statusResult = new StatusResult(canVisible, (int) (ViewUtils.getViewHeight(this) + miniHeight));
                EventPoster.postPlayerEvent(new CommandEvent((short) 131, statusResult));
            }
        } else {
            // The bar slide lasts 1000 ms, just under the 1100 ms fallback posted below.
            animator.setDuration(1000);
            animator.start();
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // translationY goes from miniHeight at value 0 (pushed down) to 0 at value 1. With
                // miniHeight 200, a value of 0.5 gives 100.
                setTranslationY(miniHeight - value * miniHeight);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skips the step when the fallback message or reset has already settled the panel.
                if (animating) {
                    onAnimationEndProcess(canVisible, isSendEvent, miniHeight, offsetHeight);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (DebugLog.enabled) {
            DebugLog.debug("PlayerListenPanel" + hashCode(),
                    "onAnimationStart isVisible:" + canVisible + ",isSendEvent"
                            + isSendEvent + ",finalMiniHeight" + miniHeight + ",finalOffsetH:" + offsetHeight);
        }
        // 延时执行结束处理，保证动画结束回调未触发时状态也能恢复
        getAnimHandler().removeMessages(MSG_ANIM_END);
        // The task keeps this request's arguments. The end step still compares them with the
        // latest recorded request.
        Message message = getAnimHandler().obtainMessage(MSG_ANIM_END, animEndTask);
        getAnimHandler().sendMessageDelayed(message, 1100);
    }

    private void onAnimationEndProcess(boolean visible, boolean sendEvent, float finalMiniHeight, float finalOffsetH) {
        // Removes the fallback message so it does not run the end step again after this one.
        getAnimHandler().removeMessages(MSG_ANIM_END);
        if (!visible) {
            // Play-page mode uses makeViewsInvisible and bar mode uses hideViews. Either way the
            // panel is left shifted down by miniHeight, where the next slide-in starts.
            if(promptController.getMode() == LISTEN_PANEL_MODE_PLAY_PAGE){
                PlayerUtils.makeViewsInvisible(this);
            }else{
                PlayerUtils.hideViews(this);
            }
            setTranslationY(finalMiniHeight);
        } else {
            setTranslationY(0);
        }
        // Must be cleared before the replay below, because setPanelStatus with animating set would
        // only record the request.
        animating = false;
        if (this.visible != visible) {//中途有状态变化，在动画结束后再次比对最终状态，不一致就按最终状态处理
            setPanelStatus(this.visible, this.sendEvent);
        } else if (sendEvent && promptController.getMode() != LISTEN_PANEL_MODE_PLAY_PAGE) {
            //发送面板状态指令
            StatusResult statusResult = new StatusResult(visible, (int) (ViewUtils.getViewHeight(this) + finalMiniHeight));
            EventPoster.postPlayerEvent(new CommandEvent((short) 131, statusResult));
        }
        if (DebugLog.enabled) {
            DebugLog.debug("PlayerListenPanel" + hashCode(),
                    "onAnimationEndProcess isVisible:" + visible + ",isSendEvent"
                            + sendEvent + ",finalMiniHeight" + finalMiniHeight);
        }
    }


    /**
     * Settles a show/hide that has not finished (its animation does not run while the page is
     * hidden) in the last requested state at once, as the end of the animation would.
     */
    public void reset() {
        if (!animating) {
            return;
        }
        // Heights are recomputed from the current screen size. The running request's values are
        // not reused.
        int displayH = DisplayUtils.getScreenSize(getContext())[1];
        float miniHeight = displayH * PlayerUtils.getFractionSafe(getResources(), R.fraction.player_listen_part_panel_h);
        float offsetHeight = displayH * PlayerUtils.getFractionSafe(getResources(), R.fraction.player_listen_part_panel_offset);
        onAnimationEndProcess(visible, sendEvent, miniHeight, offsetHeight);
    }

    private static final int MSG_ANIM_END = 1;

    /**
     * Built on first use on the main looper, so the fallback task runs on the main thread.
     */
    private Handler getAnimHandler() {
        if (animHandler == null) {
            animHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_ANIM_END:
                            if (msg.obj instanceof Runnable) {
                                if (DebugLog.enabled) {
                                    DebugLog.debug("PlayerListenPanel" + hashCode(), "MSG_ANIM_END");
                                }
                                ((Runnable) msg.obj).run();
                            }
                            break;
                    }
                }
            };
        }
        return animHandler;
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Returns the requested state, which during an animation can differ from what is on screen.
     */
    public boolean getIsVisible() {
        return this.visible;
    }

    /**
     * Parent height times the panel fraction, for example 1000 × 0.1 = 100. The panel must be
     * attached to a ViewGroup parent.
     */
    public float getAutoHeight() {
        float panelH = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_listen_part_panel_h);
        return ((ViewGroup) getParent()).getHeight() * panelH;
    }

    /**
     * Carries one request's arguments so the delayed message and the play-page path can run the
     * end step with them.
     */
    private class AnimEndTask implements Runnable {
        private boolean visible;
        private boolean sendEvent;
        private float miniHeight;
        private float offsetHeight;

        public AnimEndTask(boolean visible, boolean sendEvent, float miniHeight, float offsetHeight) {
            this.visible = visible;
            this.sendEvent = sendEvent;
            this.miniHeight = miniHeight;
            this.offsetHeight = offsetHeight;
        }

        @Override
        public void run() {
            PlayerListenPanel.this.onAnimationEndProcess(visible, sendEvent, miniHeight, offsetHeight);
        }
    }
}

/*
 * Builds the player's bottom control strip. It inflates the playback buttons, seek bar and time
 * labels, gives one shared click listener to all the controls, and passes seek-bar settings
 * straight to the seek bar. While the bar is dragged, showTimeTip floats a time label in its own
 * window above the bar; that window is built on first use, and a weak-reference handler removes it
 * one second after the last call. The loading spinner on the play toggle is shown through a
 * delayed runnable, so a show request only swaps in the spinner if no hide request cancels it
 * within 500 ms. Detaching the view cancels the pending hide and removes the floating label.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.player.domain.func.event.ViewEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.musicpage.event.PlaybackStateEvent;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.netmusic.radio.runner.LogHelper;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class ViperBottomFuncView extends PercentRelativeLayout {
    public View downloadLayout;
    public View qualityAnalyzeLayout;
    public View moreLayout;
    public PlayerQualityLayout qualityLayout;

    public KGUIImageView downloadBtn;
    public PlayerImageButton modeBtn;
    public PlayerImageButton prevBtn;
    public PlayerImageButton nextBtn;
    public ViewGroup toggleLayout;
    public PlayerImageButton toggleBtn;
    private KGUIImageView loadingBtn;
    public PlayerImageButton playlistBtn;

    public KGSeekBar seekBar;
    public TextView currentTimeView;
    public TextView totalTimeView;
    private TextView dlnaNameView;
    private LinearLayout dlnaLayout, usbLayout;
    private TextView timeTipView = null;

    private WeakViewHandler handler;
    private static final short DELAY_HIDE_TIMETIP_MSG = 1;
    /**
     * True while timeTipView is attached to the window manager; showTimeTip adds the view only
     * when this is false, and hideTimeTip resets it.
     */
    private boolean timeTipAdded;
    /**
     * Whether the tip was last sized for the hour-long "00:00:00" template, so it is re-measured
     * only when the duration crosses 3600.
     */
    private boolean isLongFormat;
    /**
     * Set in initViews and cleared by the first showTimeTip, so the tip window, its params and the
     * offsets are built once, after the layout has real widths.
     */
    private boolean needInit;

    private WindowManager.LayoutParams timeTipParams;
    private WindowManager windowManager;
    private int[] seekBarLocation;
    /**
     * Horizontal travel range of the tip: the seek bar's visible width minus both time labels,
     * measured once in initTimeTip.
     */
    private int timeTipOffsetX;

    public ViperBottomFuncView(@NonNull Context context, @Nullable AttributeSet attrs,
                               @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with attachToRoot true, so the children exist before initViews looks them up.
        LayoutInflater.from(getContext())
                .inflate(R.layout.viper_player_bottom_func_layout, this, true);
        initViews();
    }

    public ViperBottomFuncView(@NonNull Context context) {
        this(context, null);
    }

    public ViperBottomFuncView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        downloadLayout = findViewById(R.id.player_download_layout);
        qualityAnalyzeLayout = findViewById(R.id.player_quality_analyze_layout);
        moreLayout = findViewById(R.id.player_more_layout);
        qualityLayout = (PlayerQualityLayout) findViewById(R.id.quality_layout);

        downloadBtn = (KGUIImageView) findViewById(R.id.player_download_btn);
        modeBtn = (PlayerImageButton) findViewById(R.id.viper_player_mode_btn);
        prevBtn = (PlayerImageButton) findViewById(R.id.player_playback_prev);
        nextBtn = (PlayerImageButton) findViewById(R.id.player_playback_next);

        toggleLayout = (ViewGroup) findViewById(R.id.player_playback_toggle);
        toggleBtn = (PlayerImageButton) findViewById(R.id.player_playback_toggle_btn);
        loadingBtn = (KGUIImageView) findViewById(R.id.player_playback_loading_btn);
        playlistBtn = (PlayerImageButton) findViewById(R.id.viper_player_current_playlist_btn);

        seekBar = (KGSeekBar) findViewById(R.id.player_seeker);
        totalTimeView = (TextView) findViewById(R.id.player_total_time);
        currentTimeView = (TextView) findViewById(R.id.player_current_time);
        dlnaNameView = (TextView) findViewById(R.id.tv_dlna_name);
        dlnaLayout = (LinearLayout) findViewById(R.id.ll_dlna);
        usbLayout = (LinearLayout) findViewById(R.id.ll_usb);


        // Starts the seek bar with no climax range and its climax point at 0.
        seekBar.init();
        seekBar.resetClimax();
        seekBar.setClimaxPointPosPercentage(0.0f);

        needInit = true;
        handler = new WeakViewHandler(this);

        // Sets the DLNA row from the connection state at construction time.
        refreshDlnaView();

        // consume clicks so they don't fall through to views below
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void refreshDlnaView() {
        // Guard for calls made before the views are found; nothing changes then.
        if (dlnaLayout == null || dlnaNameView == null) {
            return;
        }
        if (PlaybackServiceUtil.isDlnaConnected()) {
            dlnaLayout.setVisibility(VISIBLE);
            dlnaNameView.setText(PlaybackServiceUtil.getDlnaDeviceName());
        } else {
            dlnaLayout.setVisibility(GONE);
        }
    }

    public void refreshUsbView() {
        if (usbLayout == null) {
            return;
        }
        if (PlaybackServiceUtil.isUsbConnected()) {
            usbLayout.setVisibility(VISIBLE);
        } else {
            usbLayout.setVisibility(GONE);
        }
    }

    /**
     * Every control gets the same listener, so the listener must tell them apart by the clicked
     * view; downloadBtn itself gets none, only its downloadLayout container.
     */
    public void setFuncViewClickListener(View.OnClickListener clickListener) {
        if (DebugLog.enabled) {
            DebugLog.log("zlx_dev8", "Ctrl Func View setOnClickListener");
        }
        downloadLayout.setOnClickListener(clickListener);
        qualityAnalyzeLayout.setOnClickListener(clickListener);
        moreLayout.setOnClickListener(clickListener);
        qualityLayout.setOnClickListener(clickListener);

        modeBtn.setOnClickListener(clickListener);
        prevBtn.setOnClickListener(clickListener);
        toggleLayout.setOnClickListener(clickListener);
        toggleBtn.setOnClickListener(clickListener);
        loadingBtn.setOnClickListener(clickListener);
        nextBtn.setOnClickListener(clickListener);

        playlistBtn.setOnClickListener(clickListener);
    }

    public void pausePlayback() {
        EventPoster.postPlayerEvent(new ViewEvent((short)98));
        // Hiding the spinner before pausing also removes a pending delayed show, so the spinner
        // cannot appear after the pause.
        setPlayLoadingVisible(false);
        loadingBtn.clearAnimation();
        PlaybackServiceUtil.pause();
        //主page的播放按钮改变
        EventBus.getDefault().post(new PlaybackStateEvent().setFlag(false));
    }

    public void setSeekRange(float start, float end) {
        seekBar.setClimaxRange(start, end, true);
    }

    public void setDisEnableDragSeekBar(boolean disEnableDrag) {
        seekBar.setDisableTapAndDrag(disEnableDrag);
    }

    public void setOnUnableTapCallback(Runnable r) {
        seekBar.setOnUnableTapCallback(r);
    }

    //设置上一首下一首按钮可用或者不可用
    public void setPrevAndNextBtnStatus(boolean enabled) {
        prevBtn.setImageResource(enabled ? R.drawable.viper_playerpage_pre_icon : R.drawable.player_prev_gray_icon);
        nextBtn.setImageResource(enabled ? R.drawable.viper_playerpage_next_icon : R.drawable.player_next_gray_icon);
        // Only the icons change here; passing false to setPrevAndNextBtnVisible means not hidden,
        // so both buttons stay visible.
        setPrevAndNextBtnVisible(false);
    }

    /**
     * The flag means hide: true sets both buttons to GONE, false to VISIBLE.
     */
    public void setPrevAndNextBtnVisible(boolean hide) {
        prevBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
        nextBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setAudioClimaxPointClickListener(final KGSeekBar.onAudioClimaxPointClickListener listener) {
        seekBar.setAudioClimaxPointClickListener(listener);
    }

    /**
     * Each call repositions the tip, sets its text from duration and restarts the one-second hide
     * timer, so the tip stays up while calls keep coming.
     */
    public void showTimeTip(final int progress, final long duration) {
        // On the first call initTimeTip builds the window and already adds the view, setting
        // timeTipAdded, so the add below is skipped.
        if (needInit) {
            initTimeTip();
            needInit = false;
        }
        if (!timeTipAdded) {
            // Re-adds the tip after hideTimeTip removed it. If the add fails, the call returns
            // without showing anything and timeTipAdded stays false, so the next call retries.
            try {
                windowManager.addView(timeTipView, timeTipParams);
                timeTipAdded = true;
            } catch (Throwable t) {
                LogHelper.logThrowable("torahlog fatal", t);
                return; // 以后想办法处理
            }
        }
        updateTimeTipFormat(duration);
        // Progress is read as a percentage of the travel range. For example, with offset 600,
        // progress 50, a total-time label 80 wide and a tip 100 wide, x = 300 + 80 − 50 = 330.
        timeTipParams.x = (int) (timeTipOffsetX * 1d * progress / 100) + totalTimeView.getWidth() - timeTipParams.width / 2;

        // The tip sits just above the seek bar, raised by its own height; below API 23 it is
        // raised a further 24 dp.
        seekBar.getLocationOnScreen(seekBarLocation);
        if (Build.VERSION.SDK_INT >= 23) {
            timeTipParams.y = seekBarLocation[1] - timeTipParams.height;
        } else {
            timeTipParams.y = seekBarLocation[1] - timeTipParams.height - DisplayUtils.dp2px(24f);
        }
        // The template text set in updateTimeTipFormat only fixes the window size; the real time
        // string replaces it here.
        final String timeText = DateFormatUtils.formatTime(getContext(), duration);
        timeTipView.setText(timeText);
        windowManager.updateViewLayout(timeTipView, timeTipParams);
        // Removing the pending hide first restarts the 1000 ms countdown instead of stacking
        // messages.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(DELAY_HIDE_TIMETIP_MSG, 1000);
    }

    /**
     * Sizes the tip from a fixed template rather than the live text, so the window width does not
     * change as the digits change. The first call sees width WRAP_CONTENT, which is negative, and
     * always measures; later calls measure again only when the duration crosses 3600. For example,
     * 3599 gives "00:00" and 3600 gives "00:00:00".
     */
    private void updateTimeTipFormat(long duration) {
        if (timeTipParams.width <= 0) {
            if (duration >= 3600) {
                setTimeTipText("00:00:00");
                isLongFormat = true;
            } else {
                setTimeTipText("00:00");
                isLongFormat = false;
            }
        } else {
            if (duration >= 3600 && !isLongFormat) {
                setTimeTipText("00:00:00");
                isLongFormat = true;
            } else if (duration < 3600 && isLongFormat) {
                setTimeTipText("00:00");
                isLongFormat = false;
            }
        }
    }

    private void setTimeTipText(String text) {
        timeTipView.setText(text);
        // Unspecified specs let the text view report its natural size, which becomes the window's
        // fixed width and height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        timeTipView.measure(widthMeasureSpec, heightMeasureSpec);
        timeTipParams.height = timeTipView.getMeasuredHeight();
        timeTipParams.width = timeTipView.getMeasuredWidth();
    }

    /**
     * Called from the first showTimeTip. The seek bar and label widths read here are kept for all
     * later calls, so those views must already be laid out.
     */
    private void initTimeTip() {
        seekBarLocation = new int[2];
        final Rect rect = new Rect();
        seekBar.getLocalVisibleRect(rect);
        timeTipOffsetX = rect.width() - totalTimeView.getWidth() - currentTimeView.getWidth();

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        timeTipView = (TextView) View.inflate(getContext(), R.layout.kg_player_timetip_toast, null);
        timeTipParams = new WindowManager.LayoutParams();
        // From API 25 up the tip uses an application panel window; older versions use a toast
        // window.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            timeTipParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        } else {
            timeTipParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // Not focusable, so the tip never takes input focus from the player.
        timeTipParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        timeTipParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        timeTipParams.alpha = 1f;
        timeTipParams.format = PixelFormat.RGBA_8888;
        timeTipParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        timeTipParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Top-left gravity makes params.x and params.y absolute offsets, matching how showTimeTip
        // computes them.
        timeTipParams.gravity = Gravity.LEFT | Gravity.TOP;

        windowManager.addView(timeTipView, timeTipParams);
        timeTipAdded = true;
    }

    /**
     * Clears the flag before removing the view. Even if removal throws, which is only logged, the
     * next showTimeTip tries to add the view again.
     */
    public void hideTimeTip() {
        try {
            timeTipAdded = false;
            windowManager.removeViewImmediate(timeTipView);
        } catch (Throwable t) {
            LogHelper.logThrowable("torahlog fatal", t);
        }
    }

    /**
     * Cancels the pending hide so the handler does not touch the window after detach, and removes
     * the tip if it is still attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(DELAY_HIDE_TIMETIP_MSG);
        if (timeTipAdded) {
            hideTimeTip();
        }
    }

    public void setDownBtnEnable(boolean enable) {
        downloadBtn.setEnabled(enable);
    }

    public void setDownBtnImgResource(int resId) {
        downloadBtn.setImageResource(resId);
    }

    /**
     * Same as checkPlayLoadingAnimWithDelay with the 500 ms delay.
     */
    public void checkPlayLoadingAnim(boolean isBuffer) {
        checkPlayLoadingAnimWithDelay(isBuffer, true);
    }

    public void checkPlayLoadingAnimWithDelay(boolean isBuffer, boolean delay) {
        if (DebugLog.enabled) DebugLog.log("ViperBottomFuncView", "checkPlayLoadingAnim: isBuffer=" + isBuffer);
        // When not buffering, this cancels any pending show, drops the animation and puts the
        // toggle button back. When buffering, it requests the spinner, with or without the delay.
        if (!isBuffer) {
            loadingBtn.clearAnimation();
            setPlayLoadingVisible(false);
        } else {
            setPlayLoadingState(true, delay);
        }
    }

    public void setPlayLoadingVisible(boolean show) {
        setPlayLoadingState(show, true);
    }

    /**
     * Show posts the delayed switch to the spinner and sets its image; hide cancels that post and
     * restores the toggle button at once.
     */
    public void setPlayLoadingState(boolean show, boolean hasDelay) {
        if (show) {
            showLoadingDelayed(hasDelay);
        } else {
            hideLoadingAnim();
        }
        if (show) {
            loadingBtn.setImageResource(R.drawable.ic_player_toggle_loading);
        }
    }

    /**
     * True from a show request until the next hide.
     */
    boolean isLoading = false;
    /**
     * Performs the actual swap to the spinner once the delay passes; hideLoadingAnim removes it if
     * it has not run yet.
     */
    private Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            showLoadingInstantly();
        }
    };

    /**
     * Removing the runnable before posting restarts the wait, so repeated show requests still show
     * the spinner only once, 500 ms after the last one.
     */
    private void showLoadingDelayed(boolean hasDelay) {
        if (loadingBtn == null || toggleBtn == null) {
            return;
        }
        isLoading = true;
        ThreadUtil2.removeCallbacks(loadingRunnable);
        ThreadUtil2.postDelayed(loadingRunnable, hasDelay ? 500L : 0L);
    }

    private void hideLoadingAnim() {
        if (loadingBtn == null || toggleBtn == null) {
            return;
        }
        isAnimationRunning = false;
        isLoading = false;
        ThreadUtil2.removeCallbacks(loadingRunnable);
        loadingBtn.setVisibility(View.GONE);
        toggleBtn.setVisibility(View.VISIBLE);
    }

    private void showLoadingInstantly() {
        // INVISIBLE, unlike GONE, keeps the toggle button's space in the layout.
        toggleBtn.setVisibility(INVISIBLE);
        loadingBtn.setVisibility(VISIBLE);
        // The animation is loaded once and reused; its listener keeps isAnimationRunning in step
        // with start and end.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils
                    .loadAnimation(getContext(), R.anim.anim_playfragment_playbtn_loading);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimationRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (DebugLog.enabled) DebugLog.log("ViperBottomFuncView", "showPlayLoadingViewInstantly: mIsAnimationRunning="
                + isAnimationRunning + ", lastAnimation=" + loadingBtn.getAnimation());
        // Restarts only if no animation is running or clearAnimation has detached it, so a second
        // show does not reset a spin already under way.
        if (!isAnimationRunning || loadingBtn.getAnimation() == null) {
            loadingBtn.startAnimation(loadingAnimation);
        }
    }

    private boolean isAnimationRunning = false;
    private Animation loadingAnimation;

    public PlayerQualityLayout getPlayerQualityLayout() {
        return qualityLayout;
    }

    /**
     * Holds the view weakly so a pending delayed message does not keep a detached view alive; once
     * the view is collected, messages are dropped.
     */
    static class WeakViewHandler extends Handler {
        WeakReference<ViperBottomFuncView> viewRef;

        public WeakViewHandler(ViperBottomFuncView owner) {
            viewRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperBottomFuncView instance = viewRef.get();
            if (instance == null) {
                return;
            }
            if (msg.what == DELAY_HIDE_TIMETIP_MSG) {
                instance.hideTimeTip();
            }
        }
    }

}

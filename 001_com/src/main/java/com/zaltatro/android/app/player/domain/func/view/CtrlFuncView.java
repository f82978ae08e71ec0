/*
 * Builds the player's control strip from an inflated layout (seek bar, time labels, play, prev and
 * next buttons, radio-mode buttons, play-mode and playlist buttons) and exposes these views so
 * callers can attach listeners. While the seek bar is dragged, showTimeTip puts a floating time
 * label in a separate window above the bar, at the thumb's position. A handler removes the label
 * one second after the last update. The ready flag means the tip window has not been built yet:
 * the first showTimeTip call builds it, and from then on setBtnColor also recolours the tip.
 * Detaching from the window cancels the pending removal and takes the tip down.
 */
package com.zaltatro.android.app.player.domain.func.view;

import com.zaltatro.common.utils.DisplayUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.app.player.widget.PlayerCircleButton;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.common.widget.CtrlRepeatingBtn;
import com.zaltatro.android.tool.ColorConfig;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class CtrlFuncView extends PercentRelativeLayout {

    public View playbackBg;
    public KGSeekBar seekBar;
    public View seekerBg;
    public ImageView fmIcon;
    public ImageButton playbackModeBtn;
    public TextView totalTimeView;
    public TextView currentTimeView;
    public PlayerCircleButton playToggleBtn;
    public CtrlRepeatingBtn prevBtn;
    public CtrlRepeatingBtn nextBtn;
    public PlayerImageButton radioPrevBtn;
    public PlayerImageButton radioNextBtn;
    private TextView timeTipView = null;
    /**
     * Tracks whether timeTipView is currently added to the window manager, so addView is not
     * repeated and detaching removes it only when it is shown.
     */
    private boolean timeTipShowing;
    /**
     * Built once in initTimeTip; width and height start as WRAP_CONTENT and are then replaced by
     * measured sizes in setTimeTipText.
     */
    private WindowManager.LayoutParams timeTipLayoutParams;
    private TimeTipHandler timeTipHandler;

    /**
     * 播放队列弹窗锚点
     */
    public View queueDialogAnchor;

    /**
     * 当前列表按钮
     */
    public ImageButton playlistBtn;

    /**
     * True from construction until the first showTimeTip; while it is true, the tip view, its
     * drawable and windowManager do not exist yet.
     */
    private boolean ready;

    private WindowManager windowManager;

    /**
     * Pixel width of the seek track between the two time labels, captured once when the tip is
     * first built.
     */
    private int trackWidth;

    /**
     * Latest progress colour, kept so the tip gets it each time the tip is added to the window.
     */
    private int playedColor;

    /**
     * Buffer reused by seekBar.getLocationOnScreen, allocated in initTimeTip.
     */
    private int[] screenLocation;

    /**
     * Whether the tip's size was last measured from the hour template, so it is measured again
     * only when time crosses 3600.
     */
    private boolean hourFormat;

    private ShapeDrawable roundRectDrawable;

    public CtrlFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtrlFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing true attaches the layout to this view, so findViewById in initViews can find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.player_ctrl_func_layout, this, true);
        initViews();
    }

    private void initViews() {
        seekerBg = findViewById(R.id.player_seeker_bg);
        playbackBg = findViewById(R.id.player_playback_bg);
        seekBar = findViewById(R.id.player_seeker);
        fmIcon = findViewById(R.id.player_playback_fm);
        playbackModeBtn = findViewById(R.id.player_playback_mode);
        totalTimeView = findViewById(R.id.player_total_time);
        playToggleBtn = findViewById(R.id.player_playback_toggle);
        currentTimeView = findViewById(R.id.player_current_time);
        prevBtn = findViewById(R.id.player_playback_prev);
        nextBtn = findViewById(R.id.player_playback_next);
        radioPrevBtn = findViewById(R.id.player_radio_playback_prev);
        radioNextBtn = findViewById(R.id.player_radio_playback_next);

        queueDialogAnchor = findViewById(R.id.player_queue_dialog_anchor);
        playlistBtn = findViewById(R.id.player_btn_current_playlist);

        // Starts the seek bar with no climax range and its climax point at zero.
        seekBar.init();
        seekBar.resetClimax();
        seekBar.setClimaxPointPosPercentage(0);

        // ready is set before setBtnColor below, so that call skips setTimeTipColor, whose
        // drawable does not exist yet.
        ready = true;
        timeTipHandler = new TimeTipHandler(this);

        setBtnColor(Color.parseColor("#00000000"));
    }

    /**
     * One listener serves all eight views, so it has to tell them apart by the view it receives.
     */
    public void setFuncViewClickListener(OnClickListener listener) {
        if (DebugLog.enabled)
            DebugLog.log("zlx_dev8", "Ctrl Func View setOnClickListener");
        playbackBg.setOnClickListener(listener);
        playlistBtn.setOnClickListener(listener);
        playbackModeBtn.setOnClickListener(listener);
        playToggleBtn.setOnClickListener(listener);
        prevBtn.setOnClickListener(listener);
        nextBtn.setOnClickListener(listener);
        radioPrevBtn.setOnClickListener(listener);
        radioNextBtn.setOnClickListener(listener);
    }

    public void setBtnColor(int color) {
        //color 弃用，该参数仅作保留，颜色统一用 ColorConfig.buttonColor

        prevBtn.setColor(ColorConfig.buttonColor);
        nextBtn.setColor(ColorConfig.buttonColor);
        playToggleBtn.setColor(ColorConfig.buttonColor);

        seekBar.setPlayedProgressColor(ColorConfig.progressColor);
        // The tip is recoloured only after initTimeTip has created roundRectDrawable; before that,
        // the tip picks up the colour from playedColor when it is built.
        if (!ready) {
            setTimeTipColor(ColorConfig.progressColor);
        }
        playedColor = ColorConfig.progressColor;
    }

    public void setSeekBarPercent(float percent, float percentTwo) {
        // Forwards the two percentages to the seek bar as its climax range, passing true as the
        // flag.
        seekBar.setClimaxRange(percent, percentTwo, true);
    }

    /**
     * seekbar 是否禁用拖动
     */
    public void setDisEnableDragSeekBar(boolean isDisEnable) {
        seekBar.setDisableTapAndDrag(isDisEnable);

    }


    /**
     * seekbar 禁用点击时的回调
     */
    public void setOnUnableTapCallback(Runnable runnable) {
        seekBar.setOnUnableTapCallback(runnable);
    }

    public void setPrevAndNextBtnStatus(boolean enabled) {
        // Greys out or restores both normal buttons, then always switches to the non-radio pair.
        prevBtn.setImageResource(enabled ? R.drawable.player_prev_icon : R.drawable.player_prev_gray_icon);
        nextBtn.setImageResource(enabled ? R.drawable.player_next_icon : R.drawable.player_next_gray_icon);
        setPrevAndNextBtnVisible(false);
    }

    public void setRadioPrevBtnStatus(boolean enabled) {
        // When enabled, the button shows the trash icon and gets the long-click listener;
        // otherwise it shows the normal prev icon and loses the listener. The listener is read at
        // call time, so setRadioTrashCanOnLongClick must be called first.
        radioPrevBtn.setImageResource(enabled ? R.drawable.player_radio_garbage_icon : R.drawable.player_prev_icon);
        setPrevAndNextBtnVisible(true);
        radioPrevBtn.setOnLongClickListener(enabled ? radioTrashCanLongClickListener : null);
    }

    private OnLongClickListener radioTrashCanLongClickListener;

    public void setRadioTrashCanOnLongClick(OnLongClickListener longClick) {
        radioTrashCanLongClickListener = longClick;
    }

    public void setPrevAndNextBtnVisible(boolean isRadio) {
        // Exactly one pair is visible: the radio pair when isRadio is true, otherwise the normal
        // pair; the hidden pair is GONE and takes no space.
        radioPrevBtn.setVisibility(isRadio ? VISIBLE : GONE);
        radioNextBtn.setVisibility(isRadio ? VISIBLE : GONE);
        prevBtn.setVisibility(isRadio ? GONE : VISIBLE);
        nextBtn.setVisibility(isRadio ? GONE : VISIBLE);
    }


    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    public void setAudioClimaxPointClickListener(KGSeekBar.onAudioClimaxPointClickListener onAudioClimaxPointClickListener) {
        seekBar.setAudioClimaxPointClickListener(onAudioClimaxPointClickListener);
    }

    /**
     * progress is read as a percentage of trackWidth.
     */
    public void showTimeTip(int progress, long time) {
        if (ready) {
            initTimeTip();
            ready = false;
        }
        // On the first call initTimeTip has already added the view and set timeTipShowing, so this
        // branch runs only after a dismissal. If addView fails, the error is logged and the method
        // returns; timeTipShowing stays false, so the next call tries again.
        if (!timeTipShowing) {
            try {
                windowManager.addView(timeTipView, timeTipLayoutParams);
                timeTipShowing = true;
                setTimeTipColor(playedColor);
            } catch (Throwable t) {
                DebugLog.e("torahlog fatal", t);
                return;
            }
        }

        // Resizes the tip first, so the centring below uses the current width.
        updateTimeFormat(time);

        // Example: trackWidth 600, progress 50, total-time label 80 px wide and tip 100 px wide
        // give x = 300 + 80 - 50 = 330, which centres the tip over that point.
        timeTipLayoutParams.x = (int) ((trackWidth * 1.0 * progress) / 100) + totalTimeView.getWidth() - timeTipLayoutParams.width / 2;
        seekBar.getLocationOnScreen(screenLocation);
        // Raises the tip above the bar by twice the seek background's height.
        timeTipLayoutParams.y = screenLocation[1] - seekerBg.getHeight() * 2;

        String text = DateFormatUtils.formatTime(getContext(), time);
        timeTipView.setText(text);
        windowManager.updateViewLayout(timeTipView, timeTipLayoutParams);

        // Replacing any pending message restarts the one-second countdown, so the tip stays up
        // while updates keep arriving.
        timeTipHandler.removeMessages(1);
        timeTipHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * The tip is measured with fixed template text rather than the real time, so its width stays
     * steady as the digits change, and it is measured again only when the format changes. A width
     * of zero or less is the unmeasured WRAP_CONTENT value, as on the first call.
     */
    private void updateTimeFormat(long time) {
        if (timeTipLayoutParams.width <= 0) {
            if (time >= 3600) {
                setTimeTipText("00:00:00");
                hourFormat = true;
            } else {
                setTimeTipText("00:00");
                hourFormat = false;
            }
        } else {
            if (time >= 3600 && !hourFormat) {
                setTimeTipText("00:00:00");
                hourFormat = true;
            } else if (time < 3600 && hourFormat) {
                setTimeTipText("00:00");
                hourFormat = false;
            }
        }
    }

    /**
     * Measures the view without constraints and copies its size into the layout params, which
     * showTimeTip applies through updateViewLayout. showTimeTip then replaces the template text
     * with the real time.
     */
    private void setTimeTipText(String text) {
        timeTipView.setText(text);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        timeTipView.measure(widthSpec, heightSpec);
        timeTipLayoutParams.height = timeTipView.getMeasuredHeight();
        timeTipLayoutParams.width = timeTipView.getMeasuredWidth();
    }

    /**
     * Holds the view weakly, so a pending delayed message does not keep a discarded view alive; if
     * the reference has been cleared, the message is dropped.
     */
    static class TimeTipHandler extends Handler {

        WeakReference<CtrlFuncView> viewRef;

        public TimeTipHandler(CtrlFuncView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CtrlFuncView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    view.dismissTimeTip();
                    break;
            }
        }
    }

    /**
     * Reads the widths of the seek bar and time labels, so it must run after layout; the first
     * showTimeTip call runs it.
     */
    private void initTimeTip() {
        screenLocation = new int[2];
        Rect localRect = new Rect();
        seekBar.getLocalVisibleRect(localRect);
        // Example: a visible bar of 760 px with two 80 px labels gives trackWidth 600.
        trackWidth = localRect.width() - totalTimeView.getWidth() - currentTimeView.getWidth();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        timeTipView = (TextView) View.inflate(getContext(), R.layout.kg_player_timetip_toast, null);

        timeTipLayoutParams = new WindowManager.LayoutParams();
        // The window type depends on the API level: application panel from 25, toast type below
        // that.
        if (Build.VERSION.SDK_INT >= 25) {
            timeTipLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        } else {
            timeTipLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // The tip window never takes input focus.
        timeTipLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        timeTipLayoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        timeTipLayoutParams.alpha = 1.0f;
        timeTipLayoutParams.format = PixelFormat.RGBA_8888;
        timeTipLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        timeTipLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        timeTipLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // The view is added here and timeTipShowing is set, which lets showTimeTip skip its own
        // addView on the first call.
        windowManager.addView(timeTipView, timeTipLayoutParams);
        timeTipShowing = true;
        // The drawable must exist before setTimeTipColor, which writes into its paint.
        roundRectDrawable = getRoundRectShapDrawable();
        setTimeTipColor(playedColor);
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            timeTipView.setBackground(roundRectDrawable);
        } else {
            timeTipView.setBackgroundDrawable(roundRectDrawable);
        }
    }

    private ShapeDrawable getRoundRectShapDrawable() {
        int radiusPx = DisplayUtils.dpToPx(getContext(), 2.0f);
        // Eight radii, x and y for each of the four corners, all 2 dp; the null inner arguments
        // give a solid shape with no hole.
        RoundRectShape roundRect = new RoundRectShape(new float[]{radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx}, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRect);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    private void setTimeTipColor(int color) {
        roundRectDrawable.getPaint().setColor(color);
    }

    public void dismissTimeTip() {
        try {
            // The flag is cleared before removal, so even if removal throws, the tip counts as not
            // showing and the next showTimeTip adds it again.
            timeTipShowing = false;
            windowManager.removeViewImmediate(timeTipView);
        } catch (Throwable t) {
            DebugLog.e("torahlog fatal", t);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the delayed dismissal first so it cannot fire after detaching, then takes the
        // tip down if it is shown.
        timeTipHandler.removeMessages(1);
        if (timeTipShowing) {
            dismissTimeTip();
        }
    }
}

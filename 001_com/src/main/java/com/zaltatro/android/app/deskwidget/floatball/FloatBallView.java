/*
 * Draws a draggable floating ball in its own overlay window and swaps it for an animated icon
 * while recognition runs. Touches go from onTouchEvent to onTouchDown, onTouchMove and onTouchUp,
 * which share the down and last raw coordinates and the tapCandidate flag. A short, still touch
 * hides the ball and asks the listener for the main view, while a drag moves the window and a
 * release snaps it to the nearer side edge. The side and vertical position are saved in
 * AudioSettingsPreferences and read back by showBall, and one Handler drives the once-a-second
 * recognition count and the long-press timeout.
 */
package com.zaltatro.android.app.deskwidget.floatball;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.zaltatro.android.app.deskwidget.WindowTypeUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class FloatBallView extends FrameLayout {

    private static final String TAG = FloatBallView.class.getName();
    /**
     * Message codes for the Handler: a recognition tick each second, an idle message posted 4 s
     * after the ball settles, and a long-press timeout that ends tap detection.
     */
    private static final int MSG_INDENTIFYING = 0x3e9;
    private static final int MSG_IDLING = 0x3ea;
    private static final int MSG_LONGPRESS = 0x3eb;
    private ImageView identifyImage;
    private ImageView ballImage;
    private WindowManager windowManager;
    private FloatBallListener actionListener;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Raw screen coordinates of the previous touch event, used for per-event drag steps; downX and
     * downY keep the first touch point for the slop test.
     */
    private float lastTouchX;
    private float lastTouchY;
    private int touchSlop;
    private float downX;
    private float downY;
    private ValueAnimator snapAnimator;
    private ValueAnimator fadeAnimator;
    /**
     * True from touch down until the finger leaves the slop or 500 ms pass; on release it decides
     * between tap and drag handling.
     */
    private boolean tapCandidate = false;
    /**
     * Set true only after a successful addView in showBall and false at the start of hideBall;
     * read by isShowing.
     */
    private boolean attached;
    /**
     * Seconds counted since setIdentifying(true); reset to 0 on every identify state change.
     */
    private int identifyTick;
    private boolean identifying;
    private AnimationDrawable identifyDrawable;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the view.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reports the current count, then posts itself again one second later. Started at
                // count 0, it reports 0 through 25; after the 26th report the count reaches 26, so
                // about 25 s after start the ticking stops and the listener gets onCancelIdentify
                // then onIdentifyEnd.
                case MSG_INDENTIFYING:
                    if(actionListener != null) {
                        actionListener.onUpdate(identifyTick);
                    }
                    identifyTick++;
                    if(identifyTick > 25) {
                        handler.removeMessages(MSG_INDENTIFYING);
                        if(actionListener != null) {
                            actionListener.onCancelIdentify();
                            actionListener.onIdentifyEnd();
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_INDENTIFYING, 1000L);
                    }
                    break;
                case MSG_LONGPRESS:
                    // The finger stayed down 500 ms without leaving the slop, so the release will
                    // run the snap instead of the tap path.
                    tapCandidate = false;
                    break;
                default:
                    break;
            }
        }
    };

    public FloatBallView(@NonNull Context context) {
        this(context, null);
    }

    public FloatBallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatBallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setIActionListener(FloatBallListener actionListener) {
        this.actionListener = actionListener;
    }

    private void initView() {
        inflate(getContext(), R.layout.flt_desk_ball, this);
        identifyImage = findViewById(R.id.flt_identifying_image);
        ballImage = findViewById(R.id.flt_image_view_ball);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch-modal, so touches outside the ball and key input go to
        // whatever lies behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.type = WindowTypeUtils.getWindowType();
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Platform minimum distance, in pixels, before a touch counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Turning on clears pending ticks, shows the animated icon, restarts the count at 0, posts the
     * first tick at once and cancels the snap; turning off restores the ball, zeroes the count and
     * posts the idle message for 4 s later.
     */
    public void setIdentifying(boolean on) {
        identifying = on;
        handler.removeMessages(MSG_INDENTIFYING);
        if(on) {
            setIdentifyAnimState(true);
            identifyTick = 0;
            handler.sendEmptyMessage(MSG_INDENTIFYING);
            resetAnimations();
        } else {
            setIdentifyAnimState(false);
            identifyTick = 0;
            handler.sendEmptyMessageDelayed(MSG_IDLING, 4000L);
        }
    }

    /**
     * Same state switch as setIdentifying but posts no tick or idle message, so no 25 s timeout
     * runs; startIdentify uses this path.
     */
    public void setIdentifyingImmediate(boolean on) {
        identifying = on;
        handler.removeMessages(MSG_INDENTIFYING);
        if(on) {
            setIdentifyAnimState(true);
            identifyTick = 0;
            resetAnimations();
        } else {
            setIdentifyAnimState(false);
            identifyTick = 0;
        }
    }

    /**
     * The tick value is ignored; a tick only switches into the identifying state when not already
     * in it.
     */
    public void onIdentifyTick(int tick) {
        if(!identifying) {
            setIdentifyingImmediate(true);
        }
    }

    /**
     * Reads the AnimationDrawable from identifyImage's background on each call; without one,
     * neither image changes. Starting hides the ball, shows the icon and starts the animation if
     * not running; stopping does the reverse.
     */
    public void setIdentifyAnimState(boolean start) {
        if(identifyImage != null) {
            identifyDrawable = (AnimationDrawable) identifyImage.getBackground();
        }
        if(identifyDrawable != null) {
            if(start) {
                ballImage.setVisibility(GONE);
                identifyImage.setVisibility(VISIBLE);
                if(identifyImage != null && identifyImage.getVisibility() == VISIBLE && !identifyDrawable.isRunning()) {
                    if(DebugLog.isDebug) {
                        DebugLog.log(TAG, "setIdentifyAnimState 动画启动");
                    }
                    identifyDrawable.start();
                }
            } else {
                if(identifyDrawable.isRunning()) {
                    if(DebugLog.isDebug) {
                        DebugLog.log(TAG, "setIdentifyAnimState 动画停止");
                    }
                    identifyDrawable.stop();
                }
                ballImage.setVisibility(VISIBLE);
                identifyImage.setVisibility(GONE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While either animator runs, touches get only default handling, so no drag or tap starts
        // mid-animation.
        if ((snapAnimator != null && snapAnimator.isRunning()) || (fadeAnimator != null && fadeAnimator.isRunning())) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP://  表示用户放开了触屏
            case MotionEvent.ACTION_CANCEL://  表示该触摸事件被取消，例如全屏后，顶部出现导航条
                onTouchUp(event);
                break;
        }
        super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void onTouchUp(MotionEvent event) {
        // The gesture is over, so a pending long-press timeout must not fire later.
        handler.removeMessages(MSG_LONGPRESS);

        // Tap path: the current y is saved for showBall, the ball's window is removed and the
        // listener is asked for the main view.
        if (tapCandidate) {
            //保存Y值
            AudioSettingsPreferences.getInstance().setFloatViewLocation(layoutParams.y);

            hideBall();

            if (actionListener != null) {
                actionListener.onShowMainView();
            }

        } else {
            //保存Y值
            AudioSettingsPreferences.getInstance().setFloatViewLocation(layoutParams.y);

            //拖动完成后，进行弹性动画
            final float x = layoutParams.x;
            final float end;
            // Snaps to whichever side holds the ball's center. With a 1080 px screen and a 150 px
            // ball, x = 400 gives 475 ≤ 540 and snaps to 0; x = 500 gives 575 and snaps to 1080 −
            // 150 = 930. The side is stored via UserVipHelper.setFlag10189 and as the saved
            // direction.
            if (x + getWidth() / 2 <= DisplayUtils.getScreenWidth(getContext()) / 2) {
                end = 0;
                UserVipHelper.setFlag10189(true);
                AudioSettingsPreferences.getInstance().setFloatViewDirection(true);
            } else {
                end = DisplayUtils.getScreenWidth(getContext()) - getWidth();
                UserVipHelper.setFlag10189(false);
                AudioSettingsPreferences.getInstance().setFloatViewDirection(false);
            }

            // Animates x over 300 ms, moving the window on each frame through setWindowX.
            snapAnimator = ValueAnimator.ofFloat(x, end);
            snapAnimator.setDuration(300);
            snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    setWindowX(animatedValue);
                }
            });
            snapAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.removeMessages(MSG_IDLING);
                    if (!identifying) {
                        handler.sendEmptyMessageDelayed(MSG_IDLING, 4000);
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            snapAnimator.start();
        }
    }


    private void setWindowX(float x) {
        // The cast truncates the animated value; the window is only updated while attached, so
        // frames after hideBall leave the removed view alone.
        if (layoutParams.x != x) {
            layoutParams.x = (int) x;
            if (windowManager != null && ViewCompat.isAttachedToWindow(FloatBallView.this)) {
                windowManager.updateViewLayout(this, layoutParams);
            }
        }
    }

    private void onTouchMove(MotionEvent event) {
        float currentY = event.getRawY();
        float currentX = event.getRawX();

        // Slop is measured against total travel from the down point, but each move applies only
        // the step since the previous event. With a slop of 8 and a down at y 100, a move to 105
        // does nothing; a move to 112 (12 from down) shifts the window by 7.
        float totalY = currentY - downY;
        float totalX = currentX - downX;

        if ((Math.abs(totalX) > touchSlop) || (Math.abs(totalY) > touchSlop)) {
            handler.removeMessages(MSG_LONGPRESS);
            tapCandidate = false;
            float yDiff = currentY - lastTouchY;
            float xDiff = currentX - lastTouchX;

            moveWindowBy((int) xDiff, (int) yDiff);
        }

        // Updated even inside the slop, so travel made before the drag begins is never applied.
        lastTouchY = currentY;
        lastTouchX = currentX;

    }

    private void onTouchDown(MotionEvent event) {
        lastTouchX = event.getRawX();
        lastTouchY = event.getRawY();
        downX = event.getRawX();
        downY = event.getRawY();
        tapCandidate = true;

        //如果在进行snap动画，快速点击时停止snap动画
        resetAnimations();
        // If this fires before release or a large move, the touch stops counting as a tap.
        handler.sendEmptyMessageDelayed(MSG_LONGPRESS, 500);
    }

    private void resetAnimations() {
        handler.removeMessages(MSG_IDLING);
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        setAlpha(1.0f);
        // Cancelling the snap leaves the window x wherever the animation stopped; alpha and
        // translation return to the fully shown state.
        setTranslationX(0);
    }

    private void moveWindowBy(float dx, float dy) {
        // Compound assignment narrows the float sums back to the int fields. The clamps keep the
        // top-left corner between 0 and the screen width or height, not the screen minus the ball
        // size.
        layoutParams.x += dx;
        layoutParams.y += dy;

        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        }

        if (layoutParams.x > DisplayUtils.getScreenWidth(getContext())) {
            layoutParams.x = DisplayUtils.getScreenWidth(getContext());
        }

        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        }

        if (layoutParams.y > DisplayUtils.getScreenHeight(getContext())) {
            layoutParams.y = DisplayUtils.getScreenHeight(getContext());
        }
        updateLayout();
    }

    private void updateLayout() {
        // Unlike setWindowX, this does not check that the view is attached.
        if (windowManager != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void showBall() {
        try {
            if (windowManager != null) {
                // Restores the saved side, x 0 on the left or screen width minus 54 dp on the
                // right, and the saved y.
                boolean left = AudioSettingsPreferences.getInstance().isFloatViewDirection();
                if (left) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.x = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 54f);
                }

                layoutParams.y = AudioSettingsPreferences.getInstance().getFloatViewLocation();

                // If addView throws, attached keeps its old value and the remaining setup is
                // skipped.
                windowManager.addView(this, layoutParams);
                attached = true;
                UserVipHelper.setFlag10189(left);
                resetAnimations();
                handler.sendEmptyMessageDelayed(MSG_IDLING, 4000L);
                // Matches the icon to any recognition state set while the ball was hidden.
                setIdentifyAnimState(identifying);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideBall() {
        try {
            handler.removeMessages(MSG_IDLING);
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
            if (snapAnimator != null) {
                snapAnimator.cancel();
            }
            if (windowManager != null) {
                // Cleared before removeView, so isShowing reports false even if removal throws; in
                // that case the icon reset below is skipped.
                attached = false;
                windowManager.removeView(this);
            }
            setIdentifyAnimState(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On rotation to landscape, a ball saved on the right is moved to the new right edge with
        // the same 54 dp offset as showBall; a left-side ball stays at x 0.
        if(!AudioSettingsPreferences.getInstance().isFloatViewDirection() && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {

            layoutParams.x = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 54f);
            windowManager.updateViewLayout(this, layoutParams);

        }
    }

    public boolean isShowing() {
        return attached;
    }


    /**
     * 开始识别
     */
    public void startIdentify() {
        setIdentifyingImmediate(true);
    }

    /**
     * 结束识别
     */
    public void stopIdentify() {
        // Goes through setIdentifying, so stopping also posts the idle message 4 s later.
        setIdentifying(false);
    }

    /**
     * 识别中
     */
    public void updateIdentifying(int tick) {
        if(DebugLog.isDebug) {
            DebugLog.log("Float main view", "FloatMainView updateFloatViewIdentifying....");
        }
        onIdentifyTick(tick);
    }
}

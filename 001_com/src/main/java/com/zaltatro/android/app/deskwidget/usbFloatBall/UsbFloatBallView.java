/*
 * Draws the USB float ball as its own overlay window through WindowManager and moves it by
 * changing the window's layout x and y. A touch starts a 500 ms long-press timer. Lifting before
 * that time without passing the touch slop counts as a short tap, which hides this ball and asks
 * the listener for the main ball. Dragging or a long press instead snaps the ball to the nearest
 * screen side, and the chosen side and vertical position are saved in AudioSettingsPreferences so
 * showBall can restore them. All timers run as messages on one handler and stop in hideBall.
 */
package com.zaltatro.android.app.deskwidget.usbFloatBall;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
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
import com.zaltatro.android.app.deskwidget.floatball.FloatBallListener;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * USB 悬浮球
 */
public class UsbFloatBallView extends FrameLayout {

    private static final String TAG = UsbFloatBallView.class.getName();

    /**
     * True from ACTION_DOWN until a drag passes the slop or the 1003 message marks a long press;
     * it decides tap versus snap on release.
     */
    private boolean pressed = false;

    /**
     * Raw screen coordinates of the previous event, used for the drag step between events.
     */
    private float lastX;
    private float lastY;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Raw coordinates of ACTION_DOWN, used only to test the touch slop.
     */
    private float downX;
    private float downY;
    private int touchSlop;


    private ImageView bgImage;
    private ImageView ballImage;

    /**
     * Set only after addView succeeds and cleared before removeView; isShowing reports this value.
     */
    private boolean attached;

    private FloatBallListener actionListener;
    private ValueAnimator alphaAnimator;
    private ValueAnimator snapAnimator;

    public UsbFloatBallView(@NonNull Context context) {
        this(context, null);
    }

    public UsbFloatBallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public UsbFloatBallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setIActionListener(FloatBallListener listener) {
        this.actionListener = listener;
    }

    private void initViews() {
        inflate(getContext(), R.layout.usb_float_ball_layout, this);

        bgImage = (ImageView) findViewById(R.id.usb_image_bg);
        ballImage = (ImageView) findViewById(R.id.usb_image_view_ball);

        // With LEFT|TOP gravity, x and y are the offsets of the window's top-left corner from the
        // screen's top-left. The flags keep the ball from taking key focus, let touches outside it
        // reach the windows behind, and deliver ACTION_OUTSIDE, which onTouchEvent ignores.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.type = WindowTypeUtils.getWindowType();
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Scaled system touch slop in pixels; a pointer must move farther than this on either axis
        // from the down point to count as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a snap or fade animation runs, the ball ignores touches for its own logic, so a
        // drag cannot fight the animation for layoutParams.x.
        if (snapAnimator != null && snapAnimator.isRunning()) {
            return super.onTouchEvent(event);
        }

        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;

            case MotionEvent.ACTION_UP:
            // A cancelled gesture goes through the same path as a release, so a cancel that comes
            // before any drag or long press counts as a tap.
            case MotionEvent.ACTION_CANCEL:
                handleActionUp(event);
                break;

            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                break;

            default:
                break;
        }

        // The event is always consumed, so the whole gesture stays with this view after
        // ACTION_DOWN.
        super.onTouchEvent(event);
        return true;
    }

    private void handleActionUp(MotionEvent event) {
        // Stops a long-press timer that has not fired yet, so it cannot change pressed after the
        // gesture is over.
        handler.removeMessages(1003);
        // Still pressed means the pointer stayed within the slop and was lifted within 500 ms.
        if (pressed) {
            //短按
            //隐藏悬浮球
            //显示主球
            AudioSettingsPreferences.getInstance().setUsbBallViewLocation(layoutParams.y);
            hideBall();
            if (actionListener != null) {
                actionListener.onMainBallRequested();
            }
            return;
        }

        //移动吸边
        AudioSettingsPreferences.getInstance().setUsbBallViewLocation(layoutParams.y);
        int start = layoutParams.x;

        int end = 0;

        // Snap side is chosen by comparing the ball's horizontal center to half the screen width.
        // For example, with a 1080 px screen and a 150 px ball, x = 400 gives a center of 475 ≤
        // 540, so it snaps left to 0; x = 500 gives 575 > 540, so it snaps right to 1080 − 150 =
        // 930.
        if ((getWidth() / 2 + start) <= (DisplayUtils.getScreenWidth(getContext()) / 2)) {
            end = 0;
            // The left-side choice is written both to the UserVipHelper flag and to the stored
            // direction that showBall reads.
            UserVipHelper.setFlag10195(true);
            AudioSettingsPreferences.getInstance().setUsbBallViewDirection(true);
        } else {
            end = DisplayUtils.getScreenWidth(getContext()) - getWidth();
            UserVipHelper.setFlag10195(false);
            AudioSettingsPreferences.getInstance().setUsbBallViewDirection(false);
        }


        // Animates x from the release position to the edge over 300 ms; each frame calls
        // updateBallX.
        snapAnimator = ValueAnimator.ofFloat(start, end);
        snapAnimator.setDuration(300);
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                updateBallX(value);
            }
        });

        snapAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.removeMessages(1002);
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


    private void updateBallX(float x) {
        //只有水平位置变化时才需要刷新
        if (layoutParams.x != x) {
            layoutParams.x = (int) x;
            if (windowManager == null) {
                return;
            }

            // Frames that arrive after the view has been removed change only the stored x, so
            // updateViewLayout is never called on a detached view.
            if (!ViewCompat.isAttachedToWindow(this)) {
                return;
            }
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    private void handleActionMove(MotionEvent event) {
        float currentX = event.getRawX();
        float currentY = event.getRawY();

        float diffX = Math.abs(currentX - downX);
        float diffY = Math.abs(currentY - downY);
        // Movement within the slop still updates lastX and lastY below, so the first drag step
        // moves only by the delta since the previous event, and the distance inside the slop is
        // not applied.
        if (diffX > touchSlop || diffY > touchSlop) {
            //拖动
            handler.removeMessages(1003);
            pressed = false;
            moveBall((int) (currentX - lastX), (int) (currentY - lastY));
        }

        lastY = currentY;
        lastX = currentX;
    }

    private void handleActionDown(MotionEvent event) {
        lastX = event.getRawX();
        lastY = event.getRawY();
        downX = event.getRawX();
        downY = event.getRawY();
        pressed = true;
        resetAnimations();
        // If no release or drag comes within 500 ms, message 1003 clears pressed, so the release
        // then snaps instead of opening the main ball.
        handler.sendEmptyMessageDelayed(1003, 500);
    }


    private void resetAnimations() {
        //移除动画
        handler.removeMessages(1002);
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }

        // Reverses any visual state a cancelled animation left behind: full opacity and no
        // horizontal offset.
        setAlpha(1);
        setTranslationX(0);
    }


    private void moveBall(float dX, float dY) {
        layoutParams.x += (int) dX;
        layoutParams.y += (int) dY;

        // x is clamped to [0, screen width] and y to [0, screen height] using the window's
        // top-left corner, so the ball can still extend past the right or bottom edge by its own
        // size.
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
        if (windowManager == null) {
            return;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void showBall() {
        try {
            if (windowManager != null) {
                // Restores the saved side. Left places the window at x 0; right places its left
                // edge 54 dp in from the screen's right edge.
                boolean direction = AudioSettingsPreferences.getInstance().isUsbBallViewDirection();
                if (direction) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.x = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(getContext(), 54.0F);
                }
                layoutParams.y = AudioSettingsPreferences.getInstance().getUsbBallViewLocation();
                // addView throws if the view is already added; the catch below handles that, and
                // attached stays unchanged because it is set only after this call.
                windowManager.addView(this, layoutParams);
                attached = true;
                UserVipHelper.setFlag10195(direction);
                resetAnimations();
                handler.sendEmptyMessageDelayed(1002, 4000);
                // Message 1004 posts itself again every 100 ms until hideBall removes it.
                handler.sendEmptyMessageDelayed(1004, 100);
                setBallAnimState(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideBall() {
        try {
            handler.removeMessages(1002);
            handler.removeMessages(1004);
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }
            if (snapAnimator != null) {
                snapAnimator.cancel();
            }
            if (windowManager != null) {
                // Cleared before removeView, so isShowing reports false even if removal throws.
                attached = false;
                windowManager.removeView(this);
            }
            setBallAnimState(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a ball on the right side is moved again, and only on a switch to landscape, so it
        // is placed 54 dp in from the new screen width.
        if (!AudioSettingsPreferences.getInstance().isUsbBallViewDirection()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.x = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(getContext(), 54.0F);
                windowManager.updateViewLayout(this, layoutParams);
            }
        }
    }

    public boolean isShowing() {
        return attached;
    }

    public void setBallAnimState(boolean isShow) {
    }


    /**
     * Built when the view is constructed, so it runs on that thread's looper; 1003 ends the tap
     * window and 1004 keeps posting itself.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003:
                    //用户起效长按
                    pressed = false;
                    break;
                case 1004:
                    UsbFloatBallView.this.handler.sendEmptyMessageDelayed(1004, 100);
                    break;
                default:
                    break;
            }
        }
    };
}

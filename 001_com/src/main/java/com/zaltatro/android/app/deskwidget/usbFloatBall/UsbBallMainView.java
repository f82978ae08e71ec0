/*
 * Shows a panel as an overlay window through WindowManager, sliding in from the left or the right
 * depending on UserVipHelper.isFlag10195(). A vertical drag moves the window, clamped to the
 * screen height, and the y position is saved to AudioSettingsPreferences on release and restored
 * on the next show. hide() plays a timed exit slide whose end removes the window and calls
 * onFloatBallRequested on the listener, while remove() takes the window away at once. The visible
 * flag tracks intent to show, not whether the window is currently attached. Touches are ignored
 * while any slide animation runs.
 */
package com.zaltatro.android.app.deskwidget.usbFloatBall;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.deskwidget.WindowTypeUtils;
import com.zaltatro.android.app.deskwidget.floatball.FloatDialogView;
import com.zaltatro.android.app.deskwidget.floatball.FloatBallListener;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import android.animation.AnimatorListenerAdapter;
import com.zaltatro.viper.R;

public class UsbBallMainView extends FrameLayout implements View.OnClickListener {


    private static final String TAG = UsbBallMainView.class.getName();
    private View minimizeLayout;
    private ImageView animationView;
    private ImageView logoView;
    private View mainLayout;
    private TextView tipsView;
    private View closeView;


    /**
     * Resolved in initViews; show, moveBy and the exit animations all go through it, and each
     * checks it for null before use.
     */
    private WindowManager windowManager;
    /**
     * A single params object is built once and reused: show rewrites its y and gravity, and moveBy
     * changes its y for every drag step.
     */
    private WindowManager.LayoutParams layoutParams;
    private FloatBallListener actionListener;


    public UsbBallMainView(@NonNull Context context) {
        this(context, null);
    }

    public UsbBallMainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UsbBallMainView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        inflate(getContext(), R.layout.usb_ball_main_view, this);
        minimizeLayout = findViewById(R.id.flt_layout_minimize);
        animationView = findViewById(R.id.usb_ball_image_animation_view);
        logoView = findViewById(R.id.usb_ball_image_logo_view);
        mainLayout = findViewById(R.id.usb_ball_main_view);
        tipsView = findViewById(R.id.usb_ball_text_view_tips);
        closeView = findViewById(R.id.usb_ball_layout_close);
        // The close button vibrates for 100 ms and asks the listener to destroy the feature; it
        // does not remove the window itself.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                if (actionListener != null) {
                    actionListener.onDestroy();
                }
            }
        });


        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the
        // app below, and FLAG_WATCH_OUTSIDE_TOUCH still reports them to this window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.type = WindowTypeUtils.getWindowType();
        layoutParams.format = PixelFormat.TRANSPARENT;

        // Distance a finger must travel before a move counts as a drag, so small jitters during a
        // tap do not move the window.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        minimizeLayout.setOnClickListener(this);
        animationView.setOnClickListener(this);
        logoView.setOnClickListener(this);
    }

    public void setIActionListener(FloatBallListener actionListener) {
        this.actionListener = actionListener;
    }

    //    *************************** 滑动处理 *********************************
    private int touchSlop;
    /**
     * downY starts as the touch-down y but is overwritten at the end of each move, so during a
     * drag it holds the previous event's y.
     */
    private float downY;
    private float lastY;
    private boolean dragging = false;
    private boolean consumed = false;

    /**
     * Nothing is dispatched while a slide animation runs. Once a gesture becomes a drag, its later
     * moves and its final up or cancel are not passed to the children, so a drag that starts on
     * the logo does not also fire its click. The dragging flag is reset on that final event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //防止动画期间的误操作
        if (isAnimating()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                if (dragging) return false;
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Position is saved on every up or cancel, whether or not the window was dragged.
                handleTouchUp(event);
                if (dragging) {
                    dragging = false;
                    return false;
                }
                return super.dispatchTouchEvent(event);
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    //记录按下位置
    private void recordTouchDown(MotionEvent event) {
        downY = event.getRawY();
        lastY = event.getRawY();
        dragging = false;
    }

    //上下移动
    private void handleTouchMove(MotionEvent event) {
        float rawY = event.getRawY();
        // lastY is set only on ACTION_DOWN, so dragging starts once the finger is more than
        // touchSlop from where it went down, and then holds until the gesture ends.
        if (dragging || Math.abs(rawY - lastY) > touchSlop) {
            // Each step moves by the distance since the previous event. For example, with a slop
            // of 16, a down at 500 and a move to 520 give 20 > 16, so y grows by 20; a next move
            // to 525 then adds 5.
            float offsetY = rawY - downY;
            moveBy((int) offsetY);
            dragging = true;
        } else {
            dragging = false;
        }
        downY = rawY;
    }

    //更新UI
    private void moveBy(float offsetY) {
        // The new y is clamped to 0..screen height; for example, y 30 moved by -50 becomes 0.
        layoutParams.y += offsetY;

        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        }

        if (layoutParams.y > DisplayUtils.getScreenHeight(getContext())) {
            layoutParams.y = DisplayUtils.getScreenHeight(getContext());
        }

        if (windowManager != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    //保存位置
    private void handleTouchUp(MotionEvent event) {
        AudioSettingsPreferences.getInstance().setUsbBallViewLocation(layoutParams.y);
    }


    public void setAnimState(boolean isA) {
    }

    private boolean visible;

    /**
     * visible is set before addView, so a failed add is caught and resets it to false. The slide
     * start offset of 310 dp is applied before the view is attached, so the first frame is drawn
     * off-screen until the enter animator takes over.
     */
    public void show() {
        // 使用 WindowManager 设置悬浮视图
        if (DebugLog.isDebug)
            DebugLog.debug("UsbBallWidget", "UsbBallMainView===show:");
        try {
            if (windowManager != null) {
                visible = true;

                // Restores the y saved by handleTouchUp; gravity is then set per side, so the same
                // y is measured from the top on either edge.
                layoutParams.y = AudioSettingsPreferences.getInstance().getUsbBallViewLocation();

                if (UserVipHelper.isFlag10195()) {
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    setVisibility(VISIBLE);
                    setTranslationX(-DisplayUtils.dip2px(getContext(), 310.0F));
                    windowManager.addView(this, layoutParams);
                    getLeftEnterAnim().start();
                } else {
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    setVisibility(VISIBLE);
                    setTranslationX(DisplayUtils.dip2px(getContext(), 310.0F));
                    windowManager.addView(this, layoutParams);
                    getRightEnterAnim().start();
                }
                setAnimState(true);
            }

        } catch (Exception e) {
            visible = false;
            e.printStackTrace();
        }
    }


    /**
     * visible turns false at once, although the window stays attached until the exit animation
     * ends, so isShowing reports false during the slide out.
     */
    public void hide()
    {
        visible = false;
        if (UserVipHelper.isFlag10195())
        {
            getLeftExitAnim().start();
        }
        else
        {
            getRightExitAnim().start();
        }
    }

    /**
     * Removes the window without an exit slide. Animator.cancel also delivers onAnimationEnd, so a
     * running exit animation cancelled here still runs its own removal and listener call, and the
     * removeView after it is inside the try.
     */
    public void remove() {
        visible = false;
        try {
            cancelAnimations();
            setAnimState(false);
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return visible;
    }

    private ValueAnimator leftEnterAnimator;
    private ValueAnimator leftExitAnimator;

    private ValueAnimator rightEnterAnimator;
    private ValueAnimator rightExitAnimator;

    /**
     * Before the first layout getWidth() is 0, so 298 dp is used. Because the animators below are
     * built once and cached, whatever width is known at their first request fixes their travel
     * distance for the life of this view.
     */
    private int getViewWidth() {
        if (getWidth() <= 0) {
            return DisplayUtils.dip2px(getContext(), 298.0F);
        } else {
            return getWidth();
        }
    }

    private ValueAnimator getLeftEnterAnim() {
        if (leftEnterAnimator == null) {
            leftEnterAnimator = ValueAnimator.ofFloat(-getViewWidth(), 0);
            leftEnterAnimator.setDuration(500);
            leftEnterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setTranslationX((float) animation.getAnimatedValue());
                }
            });
        }
        return leftEnterAnimator;
    }

    private ValueAnimator getLeftExitAnim() {
        if (leftExitAnimator == null) {
            leftExitAnimator = ValueAnimator.ofFloat(0, -getViewWidth());
            leftExitAnimator.setDuration(500);
            leftExitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setTranslationX((float) animation.getAnimatedValue());
                }
            });
            // When the slide out ends, the view is hidden and detached, and the listener is asked
            // for the ball to take the panel's place; any failure here is printed and swallowed.
            leftExitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (windowManager != null) {
                        try {
                            setVisibility(GONE);
                            windowManager.removeView(UsbBallMainView.this);
                            if (actionListener != null) {
                                actionListener.onFloatBallRequested();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }

        return leftExitAnimator;
    }

    private ValueAnimator getRightEnterAnim() {
        if (rightEnterAnimator == null) {
            rightEnterAnimator = ValueAnimator.ofFloat(getViewWidth(), 0);
            rightEnterAnimator.setDuration(500);
            rightEnterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setTranslationX((float) animation.getAnimatedValue());
                }
            });
        }
        return rightEnterAnimator;
    }

    private ValueAnimator getRightExitAnim() {
        if (rightExitAnimator == null) {
            rightExitAnimator = ValueAnimator.ofFloat(0, getViewWidth());
            rightExitAnimator.setDuration(500);
            rightExitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setTranslationX((float) animation.getAnimatedValue());
                }
            });
            // Same end handling as the left exit: hide, detach, then ask the listener for the
            // ball.
            rightExitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (windowManager != null) {
                        try {
                            setVisibility(GONE);
                            windowManager.removeView(UsbBallMainView.this);
                            if (actionListener != null) {
                                actionListener.onFloatBallRequested();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }

        return rightExitAnimator;
    }

    /**
     * Any of the four cached animators running counts, which is how dispatchTouchEvent blocks
     * touches both during a slide in and a slide out.
     */
    private boolean isAnimating() {
        if (leftEnterAnimator != null && leftEnterAnimator.isRunning()) {
            return true;
        }

        if (leftExitAnimator != null && leftExitAnimator.isRunning()) {
            return true;
        }

        if (rightEnterAnimator != null && rightEnterAnimator.isRunning()) {
            return true;
        }

        if (rightExitAnimator != null && rightExitAnimator.isRunning()) {
            return true;
        }

        return false;
    }

    private void cancelAnimations() {
        if (leftEnterAnimator != null) {
            leftEnterAnimator.cancel();
        }

        if (leftExitAnimator != null) {
            leftExitAnimator.cancel();
        }

        if (rightEnterAnimator != null) {
            rightEnterAnimator.cancel();
        }

        if (rightExitAnimator != null) {
            rightExitAnimator.cancel();
        }
    }

    /**
     * Minimize plays the animated hide, which ends by requesting the ball. A tap on the logo or
     * the animation image broadcasts the intent to show the player fragment, and the panel stays
     * open.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.flt_layout_minimize) {
            hide();
        } else if (v.getId() == R.id.usb_ball_image_logo_view || v.getId() == R.id.usb_ball_image_animation_view) {
            BroadcastUtils.send(new Intent("com.zaltatro.viper.action.show_player_fragment"));
        }
    }


    /**
     * The explanatory dialog appears only the first time, and the shown flag is stored before it
     * opens; every later close shows a toast instead. In both cases the window is removed at once
     * without an exit slide.
     */
    public void closeWithTips() {
        //tips 提醒
        if (CommonSettingPrefs.getInstance().isUsbBallCloseDialogShown()) {
            ToastUtils.show(getContext(), "已关闭，可在Viper HiFi-侧边栏-独占USB-保持后台活动里打开");
        } else {
            CommonSettingPrefs.getInstance().setUsbBallCloseDialogShown(true);
            FloatDialogView dialogView = new FloatDialogView(getContext());
            dialogView.setDialogTitle("操作提示");
            dialogView.setDialogContent("关闭悬浮球后，需要回到\"Viper HiFi-侧边栏-独占USB-保持后台活动\"里打开");
            dialogView.setDialogConfirmText("我知道了");
            dialogView.show();
        }
        remove();
    }
}

/*
 * Shows a song-recognition panel that is added straight to the window manager, slides in from the
 * left or right edge, and can be dragged up and down. Callers drive it through show, hide and
 * dismiss and through the identify-state methods: startIdentifying, onSecondTick, onRecognized or
 * showIdentifyResult, and showIdentifyFailed. Taps on the panel go back out through
 * FloatBallListener or through broadcasts. The methods share the identifying, hasResult,
 * currentSong and attached fields, plus one WindowManager.LayoutParams whose y is saved on each
 * touch release and read back on show. Results are packed into a Bundle that is broadcast on
 * request, and favouriting runs through TaskExecutor, with view changes posted back.
 */
package com.zaltatro.android.app.deskwidget.floatball;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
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
import com.zaltatro.android.audioidentify.util.HeadsetUtil;
import com.zaltatro.android.audioidentify.util.RecognizeResultParser;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FeeRequestUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import android.animation.AnimatorListenerAdapter;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musichunter.RecognizeResult;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that adds itself to the WindowManager and acts as the click handler for its own
 * child views; the close button is the only child with a separate listener.
 */
public class FloatMainView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "com.zaltatro.android.app.deskwidget.floatball.FloatMainView";
    /**
     * Gets onClose from the close button. It also gets onStartIdentify or onCancelIdentify from
     * toggleIdentify, and onMainViewHidden when an exit animation ends. toggleIdentify calls it
     * without a null check in its non-flag branch, so it must be set before that path runs.
     */
    private FloatBallListener actionListener;
    /**
     * Set by show after addView and cleared at the start of hide and dismiss, so it flips to false
     * before the exit animation removes the window.
     */
    private boolean attached;
    private WindowManager windowManager;
    /**
     * The one params object used for addView, updateViewLayout and the saved position; its y is
     * the panel's top offset in pixels from the top of the screen.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * 最小化布局
     */
    private View minimizeLayout;
    /**
     * 识别动画
     */
    private ImageView identifyAnimView;
    /**
     * 识别logo
     */
    private ImageView identifyLogoView;
    private View identifyLayout;
    private TextView identifyTipsView;
    /**
     * 识别结果布局
     */
    private View identifySuccessLayout;
    private TextView songNameView;
    private TextView singerNameView;
    private View favorLayout;
    private ImageView favStatusView;
    private View closeLayout;
    private TextView identifySubTipsView;
    private AnimationDrawable identifyAnimDrawable;
    /**
     * The four animators are built lazily on first use and then reused, so their start and end
     * values are fixed by the view width measured at that first call.
     */
    private ValueAnimator leftEnterAnim;
    private ValueAnimator leftExitAnim;
    private ValueAnimator rightEnterAnim;
    private ValueAnimator rightExitAnim;
    /**
     * Distance in pixels a finger must move from the down point before a move counts as a drag;
     * lastRawY gives the step size and downRawY is the reference for the slop test.
     */
    private int touchSlop;
    private float lastRawY;
    private float downRawY;
    /**
     * 当前是否正在识别
     */
    private boolean identifying = false;

    /**
     * The song shown in the result layout; it is read by the play, favourite and detail-page
     * paths, each of which returns early while it is null.
     */
    private KGSong currentSong;
    private final int timeoutSeconds = 60;
    private long saveTimeStamp = 0;
    private String sourceTag;
    /**
     * 事件是否被拦截
     */
    private boolean isDragging = false;
    /**
     * 是否已经显示过一首歌结果，或者一首失败结果
     */
    private boolean hasResult = false;
    /**
     * The last result Bundle built by showIdentifyResult or showIdentifyFailed; it is overwritten
     * on each result.
     */
    private Bundle resultBundle = null;

    public FloatMainView(@NonNull Context context) {
        this(context, null);
    }

    public FloatMainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so every view field and the layout params are set before
     * any public method can run, as long as the inflated layout contains each looked-up id.
     */
    public FloatMainView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Inflates into this view itself, so the layout's root children become direct children of
        // the FrameLayout.
        inflate(getContext(), R.layout.flt_float_main_view, this);
        minimizeLayout = findViewById(R.id.flt_layout_minimize);
        identifyAnimView = findViewById(R.id.flt_music_identify_animation_view);
        identifyLogoView = findViewById(R.id.flt_music_identify_logo_view);
        identifyLayout = findViewById(R.id.flt_layout_music_identify);
        identifyTipsView = findViewById(R.id.flt_text_view_music_identify_tips);
        identifySuccessLayout = findViewById(R.id.flt_layout_music_identify_success);
        songNameView = findViewById(R.id.flt_text_view_song_name);
        singerNameView = findViewById(R.id.flt_text_view_singer_name);
        favorLayout = findViewById(R.id.flt_layout_favor);
        favStatusView = findViewById(R.id.flt_image_view_fav_status);
        closeLayout = findViewById(R.id.flt_layout_close);
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibrates for 100 ms on every close tap before telling the listener; closing the
                // window is left to the listener.
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);// 发起震动

                if (actionListener != null) {
                    actionListener.onClose();
                }
            }
        });
        identifySubTipsView = findViewById(R.id.flt_text_view_music_identify_sub_tips);
        // Called after the sub-tip view is looked up because it writes to that view; it only shows
        // the headset hint when the identify layout is visible and the result layout is not.
        updateHeadsetTip();
        layoutParams = new WindowManager.LayoutParams();
        // 设置LayoutParams(全局变量）相关参数
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不捕获手机按钮。比如音量键
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL//不拦截点击事件，保证点击穿透到窗口下层
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        //不指定的话，默认是 center
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The window type comes from WindowTypeUtils and is set once here for every later addView.
        layoutParams.type = WindowTypeUtils.getWindowType();
        layoutParams.format = PixelFormat.TRANSPARENT; // 透明

        // Read once from the platform's ViewConfiguration, so it is already scaled to the screen
        // density.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The close button is not in this list because it has its own listener above; the other
        // five tappable views all go through onClick(View).
        minimizeLayout.setOnClickListener(this);
        identifyAnimView.setOnClickListener(this);
        identifyLogoView.setOnClickListener(this);
        identifySuccessLayout.setOnClickListener(this);
        favorLayout.setOnClickListener(this);
    }

    public void setIActionListener(FloatBallListener listener) {
        this.actionListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While any slide animation runs, every event is refused without reaching the children, so
        // taps and drags are ignored until the panel has settled.
        if (isAnimating()) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts a fresh drag test, and the down event still goes to the
                // children so a tap can become a click.
                recordTouchDown(ev);
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
                handleTouchMove(ev);
                // Once the move passes the slop, the event is kept from the children; because the
                // matching up event is also withheld below, the child that got the down never sees
                // a click.
                if (isDragging) {
                    return false;
                }
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The position is saved on every up or cancel, including plain taps, so the stored
                // y always matches the window's last placement.
                handleTouchUp(ev);
                // The flag is cleared here because the next down resets it anyway; returning false
                // keeps the release from the children.
                if (isDragging) {
                    isDragging = false;
                    return false;
                }
                return super.dispatchTouchEvent(ev);

            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private void recordTouchDown(MotionEvent ev) {
        lastRawY = ev.getRawY();
        downRawY = ev.getRawY();
        isDragging = false;
    }

    /**
     * Uses total travel from the down point for the slop test but the step from the last event for
     * the move. For example, with a slop of 24 px, down at 500, then moves to 510 and 540: the
     * first move stays within the slop, and the second moves the window by 30 px (540 minus 510).
     * Only the latest move sets isDragging, so a finger that comes back within the slop counts as
     * not dragging.
     */
    private void handleTouchMove(MotionEvent ev) {
        float currentRawY = ev.getRawY();
        if (Math.abs(currentRawY - downRawY) > touchSlop) {
            float dy = currentRawY - lastRawY;
            // The step is cut to whole pixels first, since the window's y is an int.
            moveWindow((float) (int) dy);
            isDragging = true;
        } else {
            isDragging = false;
        }
        lastRawY = currentRawY;
    }

    /**
     * Keeps y between 0 and the screen height. For example, y = 10 with dy = -30 gives -20, which
     * is clamped to 0. The window is only relaid out when a WindowManager was found.
     */
    private void moveWindow(float dy) {
        layoutParams.y += (int) dy;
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

    /**
     * Saves only y; the side comes from the same flag check that show runs each time.
     */
    private void handleTouchUp(MotionEvent ev) {
        //存储识别图标位置
        AudioSettingsPreferences.getInstance().setFloatViewLocation(layoutParams.y);
    }


    /**
     * 显示
     */
    public void show() {
        // When this flag is set, show does nothing: no window is added and attached stays false.
        if (UserVipHelper.isFlag10188()) {
            return;
        }
        try {
            if (windowManager != null) {
                // Restores the vertical position saved by the last touch release before the window
                // is added.
                layoutParams.y = AudioSettingsPreferences.getInstance().getFloatViewLocation();
                // 贴左;
                if(UserVipHelper.isFlag10189()){
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    setVisibility(VISIBLE);
                    // Pushes the panel 310 dp past the left edge before it is added, so it does
                    // not flash in place before the enter animation takes over its translation.
                    setTranslationX(-DisplayUtils.dip2px(getContext(), 310));
                    windowManager.addView(this, layoutParams);
                    getLeftEnterAnim().start();
                }else {
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    setVisibility(VISIBLE);
                    // Mirrors the left case: with right gravity, a positive translation puts the
                    // panel past the right edge before it slides in to 0.
                    setTranslationX(DisplayUtils.dip2px(getContext(), 310));
                    windowManager.addView(this, layoutParams);
                    getRightEnterAnim().start();
                }
                // Set once the view is added, so isShowing() reports true while it slides in.
                attached = true;

                // While identifying, the sub tip holds the pause hint, so the headset hint is only
                // refreshed when idle.
                if (!identifying) {
                    updateHeadsetTip();
                }
                // The favourite icon is read again because the login or favourite state may have
                // changed while the panel was hidden.
                if (identifySuccessLayout.getVisibility() == View.VISIBLE) {
                    updateFavIcon();
                }
                setIdentifyAnimState(identifying);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only starts the exit animation; removing the view and calling onMainViewHidden happen in
     * that animator's end listener about 500 ms later.
     */
    public void hide() {
        this.attached = false;
        if(UserVipHelper.isFlag10189()){
            getLeftExitAnim().start();
        }else{
            getRightExitAnim().start();
        }

    }

    /**
     * Removes the window at once with no animation. cancel() on a running exit animator also runs
     * its end listener, which removes the view; a second removal then throws and is caught here.
     */
    public void dismiss() {
        this.attached = false;
        try {
            cancelAnimators();
            setIdentifyAnimState(false);
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否显示中
     */
    public boolean isShowing() {
        return this.attached;
    }

    /**
     * 获取view宽度
     */
    private int getViewWidth() {
        // Before the first layout pass getWidth() is 0, so 298 dp is used instead. For example, at
        // a density of 3 this is 894 px.
        if (getWidth() <= 0) {
            return DisplayUtils.dip2px(getContext(), 298);
        }
        return getWidth();
    }

    /**
     * 获取进入动画
     */
    private ValueAnimator getLeftEnterAnim() {
        if (leftEnterAnim == null) {
            // Slides from one view width off the left edge to the resting position at translation
            // 0.
            leftEnterAnim = ValueAnimator.ofFloat(-getViewWidth(), 0);
            leftEnterAnim.setDuration(500);
            leftEnterAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setTranslationX((float) animation.getAnimatedValue());
                }
            });
        }
        return leftEnterAnim;
    }

    /**
     * 获取退出动画
     */
    private ValueAnimator getLeftExitAnim() {
        if (leftExitAnim == null) {
            // Slides from rest to one width off the left edge; the end listener then hides and
            // removes the window.
            leftExitAnim = ValueAnimator.ofFloat(0, -getViewWidth());
            leftExitAnim.setDuration(500);
            leftExitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setTranslationX((float) animation.getAnimatedValue());
                }
            });
            leftExitAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hides the view before removing it. Any exception from removal, such as when
                    // dismiss already removed the view, is caught, and in that case
                    // onMainViewHidden is not called.
                    if (windowManager != null) {
                        try {
                            setVisibility(GONE);
                            windowManager.removeView(FloatMainView.this);
                            if (actionListener != null) {
                                actionListener.onMainViewHidden();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
        return leftExitAnim;
    }
    /**
     * 获取进入动画
     */
    private ValueAnimator getRightEnterAnim() {
        if (rightEnterAnim == null) {
            // Mirrors the left enter animation with a positive start, moving the panel in from
            // beyond the right edge.
            rightEnterAnim = ValueAnimator.ofFloat(getViewWidth(), 0);
            rightEnterAnim.setDuration(500);
            rightEnterAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setTranslationX((float) animation.getAnimatedValue());
                }
            });
        }
        return rightEnterAnim;
    }

    /**
     * 获取退出动画
     */
    private ValueAnimator getRightExitAnim() {
        if (rightExitAnim == null) {
            // Slides right by one view width, then removes the window the same way the left exit
            // does.
            rightExitAnim = ValueAnimator.ofFloat(0, getViewWidth());
            rightExitAnim.setDuration(500);
            rightExitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setTranslationX((float) animation.getAnimatedValue());
                }
            });
            rightExitAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (windowManager != null) {
                        try {
                            setVisibility(GONE);
                            windowManager.removeView(FloatMainView.this);
                            if (actionListener != null) {
                                actionListener.onMainViewHidden();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
        return rightExitAnim;
    }

    /**
     * 两组动画是否有在执行
     *
     * @return true 有在执行
     */
    private boolean isAnimating() {
        // Checks all four animators, whether or not they have been built yet, so the touch
        // blocking covers both sides.
        if (leftEnterAnim != null && leftEnterAnim.isRunning()) {
            return true;
        }
        if (leftExitAnim != null && leftExitAnim.isRunning()) {
            return true;
        }
        if (rightEnterAnim != null && rightEnterAnim.isRunning()) {
            return true;
        }
        if (rightExitAnim != null && rightExitAnim.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * 停止所有动画
     */
    private void cancelAnimators() {
        // cancel() on an animator that is not running has no effect, so calling it on all four is
        // harmless whatever state they are in.
        if (leftEnterAnim != null) {
            leftEnterAnim.cancel();
        }
        if (leftExitAnim != null) {
            leftExitAnim.cancel();
        }
        if (rightEnterAnim != null) {
            rightEnterAnim.cancel();
        }
        if (rightExitAnim != null) {
            rightExitAnim.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.flt_layout_minimize) {
             // Minimizing slides the panel out and removes the window but keeps the identify state
             // and the current song.
             hide();
        } else if (v.getId() == R.id.flt_music_identify_logo_view || v.getId() == R.id.flt_music_identify_animation_view) {//点击图标
            // Both the still logo and the animation view toggle recognition, since only one of
            // them is visible at a time.
            toggleIdentify();
        } else if (v.getId() == R.id.flt_layout_music_identify_success) {//播放
            if (currentSong == null) {
                return;
            }
            showDetailPage();
            // The tracking event is sent only after the detail page has been opened for a non-null
            // song.
            BackgroundServiceUtil.trackTask(
                    new ItemTask(getContext(), EasyTraceEvent.EVENT_520285).setSvar2("0").setIvar1("悬浮窗播放"));
        } else if (v.getId() == R.id.flt_layout_favor) {//收藏
            // Unlike the play branch, the favourite tap is tracked before the null check, so it is
            // counted even when no song is shown.
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_520285).setSvar2("0").setIvar1("悬浮窗收藏"));
            if (currentSong == null) {
                return;
            }
            onFavClicked();
        }

    }

    /**
     * Starting requires a network, the service flag and the microphone check to pass, in that
     * order; the first failing check shows its message and stops the start. The UI switches to
     * identifying before the broadcasts go out, and cancelling resets the UI first, so the panel
     * reflects the new state even if a receiver fails.
     */
    public void toggleIdentify(){
        if (!identifying) {
            if (!NetworkUtils.isAvailable(getContext())) {
                ToastUtils.showToastRes(getContext(), R.string.no_network);
                return;
            }
            if (!UserVipHelper.isServiceFlag()) {//无WIFI不能识别
                // The toast tells the user that identifying is blocked on a non-WiFi network and
                // asks them to turn off the WiFi-only setting.
                ToastUtils.showToast(getContext(), "当前非WiFi网络，继续使用需关闭仅WiFi联网功能");
                return;
            }

            if (!checkMicPermission()) {
                return;
            }
            startIdentifying();
            if(UserVipHelper.isFlag10191()){
                Intent intent = new Intent("com.zaltatro.viper.action.music_identify_start_foreground_identify");
                BroadcastUtils.send(intent);
            }else{
                //通知关闭其他service
                Intent intent = new Intent("com.zaltatro.viper.action.music_identify_stop_other_identify");
                BroadcastUtils.send(intent);
                actionListener.onStartIdentify();
            }
        } else {
            resetIdentifyState();
            if(UserVipHelper.isFlag10191()){
                // Under this flag, start and cancel send the same broadcast, and the listener is
                // not called.
                Intent intent = new Intent("com.zaltatro.viper.action.music_identify_start_foreground_identify");
                BroadcastUtils.send(intent);
            }else{
                actionListener.onCancelIdentify();
            }

        }
    }

    /**
     * 麦克风权限情况
     */
    private boolean checkMicPermission() {
        // Returns true only when this permission check is true and an identify permission token is
        // stored; in both other cases it shows the settings dialog and returns false.
        if (KGPermission.uCantAskMePermissionState(getContext(),
                Permission.Group.MICROPHONE)) {
            if (TextUtils.isEmpty(AudioSettingsPreferences.getInstance().getIdentifyPerToken())) {
                showPermissionDialog();
                return false;
            }
        } else {
            showPermissionDialog();
            return false;
        }
        return true;
    }

    private void showPermissionDialog() {
        FloatDialogView dialogView = new FloatDialogView(getContext());
        dialogView.setDialogTitle("识曲需要获取麦克风权限");
        dialogView.setDialogContent("操作参考：打开手机设置>更多应用>Viper HiFi>权限管理>录音>允许");
        dialogView.setDialogConfirmText("立即设置");
        dialogView.setOnFloatDialogClickListener(new FloatDialogView.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The MAIN action given to the constructor is replaced by setAction.
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from the view's context, which is
                // not an activity.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setAction("com.zaltatro.viper.action.show_record_permission");
                intent.setComponent(new ComponentName(getContext(),
                        "com.zaltatro.android.app.MediaActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

            }
        });
        dialogView.show();
    }

    //隐藏
    public void closeFloatBall() {
        // Only the first close shows the explanatory dialog, and the flag is saved before the
        // dialog appears so that later closes only toast; both messages say the panel can be
        // turned back on from the app's song recognition page.
        if(CommonSettingPrefs.getInstance().isFloatViewCloseDialogShown()){
            ToastUtils.showToast(getContext(), "已关闭，可在Viper HiFi听歌识曲里打开");
        }else{
            CommonSettingPrefs.getInstance().setFloatViewCloseDialogShown(true);
            FloatDialogView dialogView = new FloatDialogView(getContext());
            dialogView.setDialogTitle("操作提示");
            dialogView.setDialogContent("关闭悬浮球后，需要回到\"Viper HiFi-听歌识曲\"里打开");
            dialogView.setDialogConfirmText("我知道了");
            dialogView.show();
        }
        // The identify state is reset before the window is removed, so a later show starts from
        // the idle layout.
        resetIdentifyState();
        dismiss();
    }

    /**
     * 收藏
     */
    private void onFavClicked() {
        // Without a logged-in user, the panel offers a login dialog instead of changing the
        // favourite; with one, the work goes through TaskExecutor.
        if (!UserVipHelper.hasLoginUser()) {
            FloatDialogView dialogView = new FloatDialogView(getContext());
            dialogView.setDialogTitle("操作提示");
            dialogView.setDialogContent("收藏歌曲需要先登录示例账号");
            dialogView.setDialogConfirmText("登录");
            dialogView.setOnFloatDialogClickListener(new FloatDialogView.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setAction("com.zaltatro.viper.action.show_login_view");
                    intent.setComponent(new ComponentName(getContext(),
                            "com.zaltatro.android.app.MediaActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
            dialogView.show();
        } else {
            // favoriteSong sends its icon changes back to the view with post(), since it runs
            // through the executor.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    favoriteSong();
                }
            });
        }
    }

    /**
     * Toggles the favourite. A song that is already a favourite is removed and the icon turns off
     * at once. Otherwise, songs whose fee type needs a check are first queried and added only when
     * the query result allows them.
     */
    private void favoriteSong() {
        if (currentSong == null) {
            return;
        }
        if (MyFavUtils.isFavorite(currentSong.getHash(), currentSong.getSongId())) {
            MyFavUtils.getInstance().removeFavorite(351158691, currentSong.getFavoriteKey(), "MUSIC_IDENTIFY", null);
            post(new Runnable() {
                @Override
                public void run() {
                    favStatusView.setImageResource(R.drawable.music_hunter_identify_result_not_fav_btn);
                }
            });
        } else {
            // Only songs whose fee type needs a query make a network call here; all others go
            // straight to syncFavorite.
            if (FeeChecker.needsFeeQuery(currentSong.getFeeType())) {
                ListUtils listUtils = new ListUtils();
                FeeTaskItem<KGSong> feeTaskItem = new FeeTaskItem<KGSong>(currentSong);
                FeeTaskInfo feeTaskInfo = new FeeTaskInfo();
                feeTaskInfo.setSource("Collection");
                feeTaskInfo.setAction("play");
                feeTaskInfo.setType(0);
                MediaItemEntity mediaItemEntity = FeeChecker.mediaItemFromSong(currentSong);
                // The fee query is sent for exactly one item, so only the first returned song is
                // checked.
                ArrayList<MediaItemEntity> mediaItemEntities = new ArrayList<MediaItemEntity>(1);
                mediaItemEntities.add(mediaItemEntity);
                MusicFeesResponse feesResponse = listUtils
                        .queryFees(mediaItemEntities, feeTaskInfo.getSource(), feeTaskInfo.getActionName(), feeTaskInfo.getTypeValue(),
                                FeeRequestUtils.getRequestId(), UserVipHelper.hasLoginUser());
                if (feesResponse != null && EmptyUtils.isNotEmpty(feesResponse.getSongs())) {
                    feeTaskItem.setSong((FeeSong) feesResponse.getSongs().get(0));
                    if (!FeeChecker.isAllowed(feeTaskItem.getSong())) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Shown when the queried song is not allowed: the toast says the
                                // song is not released yet and asks the user to wait.
                                ToastUtils.showToast(getContext(), "这首歌还没有上线哦，请耐心等待");
                            }
                        });
                    } else {
                        syncFavorite();
                    }
                } else {
                    // An empty or null fee response gives a "network error" toast, and the
                    // favourite is not changed.
                    ToastUtils.showToast(getContext(), "网络异常");
                }
            } else {
                syncFavorite();
            }

        }
    }

    /**
     * Wraps currentSong in a one-item list for the cloud favourite tool, then turns the icon on as
     * soon as addToPlaylist returns.
     */
    private void syncFavorite() {
        CloudMusicModel cloudMusicModel = new CloudMusicModel(true, true, "", "float_main_view", false);
        List<KGSong> favoritedSongs = new ArrayList<KGSong>();
        favoritedSongs.add(currentSong);
        CloudFavoriteTool.getInstance().addToPlaylist(KGMusic.fromSongs(favoritedSongs), MyFavUtils.getFavPlaylist(), cloudMusicModel);
        post(new Runnable() {
            @Override
            public void run() {
                favStatusView.setImageResource(R.drawable.music_hunter_identify_result_fav_btn);
            }
        });
    }


    /**
     * 打开识别结果页
     */
    public void showDetailPage() {
        // The MAIN action is replaced by setAction. The song is sent as a Parcelable extra under
        // "kgsong", and the cast assumes KGSong implements Parcelable.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setAction("com.zaltatro.viper.action.show_audio_identify_result");
        intent.putExtra("kgsong", (Parcelable) currentSong);
        intent.setComponent(new ComponentName(getContext(), "com.zaltatro.android.app.MediaActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }


    /**
     * The one-time guide for identifying a video's music: the panel's sub tip tells the user to
     * open the video app, and a tap on the left button starts identifying.
     */
    public void showGuide() {
        // Does nothing while a result or failure is on screen or while identifying, so the guide
        // never replaces either state.
        if (hasResult || identifying) {
            return;
        }
        identifySuccessLayout.setVisibility(GONE);
        identifyLayout.setVisibility(VISIBLE);
        identifySubTipsView.setVisibility(VISIBLE);
        identifySubTipsView.setText("请打开视频APP进行识曲");
    }

    /**
     * 识别失败
     */
    public void showIdentifyFailed(boolean refresh) {
        // Marks a result as shown and switches back to the identify layout with the retry text,
        // then shows the window if it is not attached. The Bundle holds a null song list and a
        // timestamp of 0 and is broadcast only when refresh is true.
        hasResult = true;
        identifySuccessLayout.setVisibility(GONE);
        identifyLayout.setVisibility(VISIBLE);
        identifying = false;
        updateHeadsetTip();
        identifyTipsView.setText("识别失败");
        identifySubTipsView.setVisibility(View.VISIBLE);
        identifySubTipsView.setText("点击左侧按钮重试");
        setIdentifyAnimState(identifying);
        // This second call runs after the retry text is set, so a plugged-in headset replaces "tap
        // to retry" with the headset hint.
        updateHeadsetTip();
        if (!attached) {
            show();
        }
        Bundle resultBundle = new Bundle();
        resultBundle.putParcelableArrayList("key_song_list", null);
        resultBundle.putInt("key_tab_type", 0);
        resultBundle.putLong("key_save_time_stamp", 0);
        resultBundle.putBoolean("key_is_from_desk_identify", true);
        FloatMainView.this.resultBundle = resultBundle;
        if (refresh) {
            Intent intent = new Intent("com.zaltatro.viper.action.music_identify_update_result");
            intent.putExtras(resultBundle);
            BroadcastUtils.send(intent);
        }
    }

    /**
     * 插拔耳机时的提示tips
     */
    private void updateHeadsetTip() {
        // All three conditions must hold. With the result layout showing or the identify layout
        // hidden, the sub tip is left as it is, and it is never hidden here.
        if (HeadsetUtil.isHeadsetAvailable(getContext()) && identifyLayout.getVisibility() == View.VISIBLE && identifySuccessLayout.getVisibility() != View.VISIBLE) {
            identifySubTipsView.setVisibility(View.VISIBLE);
            identifySubTipsView.setText("拔出耳机，识别效果更佳");
        }
    }

    /**
     * 识别结果
     */
    public void onRecognized(RecognizeResult result, int serverBackCode, long saveTimeStamp, double distance, String tag, String cachePcmPath) {
        // Only the first parsed song is used; a null or empty list becomes a null song, which
        // showIdentifyResult treats as a failure.
        ArrayList<KGSong> songArrayList = RecognizeResultParser.parseRecognizeResult(result);
        KGSong matchSong = songArrayList != null && songArrayList.size() > 0 ? songArrayList.get(0) : null;
        // Passes true so a success is broadcast, though a null song goes down the failure path,
        // which broadcasts nothing because it calls showIdentifyFailed(false).
        showIdentifyResult(matchSong, saveTimeStamp, distance, true, tag, cachePcmPath);
    }

    /**
     * 显示识别结果
     */
    public void showIdentifyResult(KGSong song, long saveTimeStamp, double distance, boolean showResultPage, String tag, String cachePcmPath) {
        // The tag is saved before the null check, so it is updated on both the success and the
        // failure paths.
        this.sourceTag = tag;

        hasResult = true;
        if (song != null) {
            identifySuccessLayout.setVisibility(VISIBLE);
            identifyLayout.setVisibility(GONE);
            identifying = false;

            // The tip text is reset while the identify layout is hidden, so it is ready when the
            // panel next goes back to idle.
            identifyTipsView.setText("点击开始识曲");
            setIdentifyAnimState(identifying);
            currentSong = song;
            bindSongText(songNameView, singerNameView, currentSong);
            onSongBound(song);
            updateFavIcon();
            // A result that arrives while the panel is minimized brings it back.
            if (!attached) {
                show();
            }
            ArrayList<KGSong> songArrayList = new ArrayList<KGSong>();
            songArrayList.add(song);
            Bundle resultBundle = new Bundle();
            resultBundle.putParcelableArrayList("key_song_list", songArrayList);
            resultBundle.putInt("key_tab_type", 0);
            resultBundle.putLong("key_save_time_stamp", saveTimeStamp);
            resultBundle.putBoolean("key_is_from_desk_identify", true);
            // Only the success Bundle carries the cached PCM path; the failure Bundle has no such
            // key.
            resultBundle.putString("key_save_pcm_file_path",cachePcmPath);
            FloatMainView.this.resultBundle = resultBundle;
            // Broadcasting is optional so that a caller can show a result on the panel without
            // updating the result page.
            if (showResultPage) {
                Intent intent = new Intent("com.zaltatro.viper.action.music_identify_update_result");
                intent.putExtras(resultBundle);
                BroadcastUtils.send(intent);
            }
        } else {
            showIdentifyFailed(false);
        }
    }

    /**
     * 更新收藏图标
     */
    private void updateFavIcon() {
        // The icon shows as a favourite only with a logged-in user and a current song that is in
        // the favourites; every other case shows the not-favourite icon.
        boolean isLogin = UserVipHelper.hasLoginUser();
        if (isLogin) {
            if (currentSong == null) {
                favStatusView.setImageResource(R.drawable.music_hunter_identify_result_not_fav_btn);
            } else {
                boolean isFav = MyFavUtils.isFavorite(currentSong.getHash(), currentSong.getSongId());
                favStatusView.setImageResource(isFav ? R.drawable.music_hunter_identify_result_fav_btn : R.drawable.music_hunter_identify_result_not_fav_btn);
            }
        } else {
            favStatusView.setImageResource(R.drawable.music_hunter_identify_result_not_fav_btn);
        }
    }

    /**
     * Returns to idle. The sub-tip text is set to the pause hint while the view is hidden, and the
     * last updateHeadsetTip call may show it again with the headset hint.
     */
    public void resetIdentifyState() {
        hasResult = false;
        identifySuccessLayout.setVisibility(GONE);
        identifyLayout.setVisibility(VISIBLE);
        identifying = false;
        identifyTipsView.setText("点击左边图标开始识曲");
        identifySubTipsView.setVisibility(GONE);
        identifySubTipsView.setText("点击左侧按钮，可暂停识别");
        setIdentifyAnimState(identifying);
        updateHeadsetTip();
    }

    /**
     * Changes only the view and its flags; starting the actual recognition is left to the caller.
     */
    public void startIdentifying() {

        hasResult = false;
        identifySuccessLayout.setVisibility(GONE);
        identifyLayout.setVisibility(VISIBLE);
        identifying = true;
        identifyTipsView.setText("正在为您识别中");
        identifySubTipsView.setVisibility(VISIBLE);
        identifySubTipsView.setText("点击左侧按钮，可暂停识别");
        setIdentifyAnimState(identifying);
        updateHeadsetTip();
    }

    /**
     * Shows the same screen as startIdentifying and runs the animation, but leaves the identifying
     * flag as it was, so toggleIdentify and onSecondTick still act on its earlier value.
     */
    public void resumeIdentifying() {

        hasResult = false;
        identifySuccessLayout.setVisibility(GONE);
        identifyLayout.setVisibility(VISIBLE);
        identifyTipsView.setText("正在为您识别中");
        identifySubTipsView.setVisibility(VISIBLE);
        identifySubTipsView.setText("点击左侧按钮，可暂停识别");
        setIdentifyAnimState(true);
        updateHeadsetTip();
    }

    public void resetState() {
        resetIdentifyState();
    }

    /** Reads the favourite state of a shown result again, as show() does, for a change made elsewhere. */
    public void refresh() {
        if (attached && identifySuccessLayout.getVisibility() == View.VISIBLE) {
            updateFavIcon();
        }
    }

    /**
     * Handles a close as a failure without a broadcast, so the panel shows the retry text.
     */
    public void onCloseClicked() {
        showIdentifyFailed(false);
    }


    /**
     * A tick that arrives while not identifying only switches the screen to identifying; the
     * countdown text starts from the next tick.
     */
    public void onSecondTick(int second) {
        if (!identifying) {
            startIdentifying();
        }else{
            showCountdown(second);
        }
    }

    private void showCountdown(int second) {
        // A second of 0 leaves the text as it is. For example, 42 gives a tip reading "identifying
        // song, 42 seconds".
        if (second != 0) {
            identifyTipsView.setText("歌曲识别中，" + second + " 秒");
        }
    }

    public void setIdentifyAnimState(boolean showAnim) {
        if (identifyAnimView != null) {
            // The background is read again on every call, and the cast requires it to be an
            // AnimationDrawable. If it is null, neither the logo nor the animation view changes.
            identifyAnimDrawable = (AnimationDrawable) identifyAnimView.getBackground();
        }
        if (identifyAnimDrawable != null) {
            if (showAnim) {
                identifyLogoView.setVisibility(View.GONE);
                identifyAnimView.setVisibility(View.VISIBLE);
                // Starts the animation only when it is not already running, so repeated calls
                // during identification do not restart it.
                if (identifyAnimView != null && identifyAnimView.getVisibility() == View.VISIBLE && !identifyAnimDrawable.isRunning()) {
                    if (DebugLog.isDebug) {
                        DebugLog.log(TAG, "setIdentifyAnimState 动画启动");
                    }
                    identifyAnimDrawable.start();
                }
            } else {
                // Stops only a running animation, then always swaps back to the still logo.
                if (identifyAnimDrawable.isRunning()) {
                    if (DebugLog.isDebug) {
                        DebugLog.log(TAG, "setIdentifyAnimState 动画停止");
                    }
                    identifyAnimDrawable.stop();
                }
                identifyLogoView.setVisibility(View.VISIBLE);
                identifyAnimView.setVisibility(View.GONE);

            }
        }
    }

    private void bindSongText(TextView songNameView, TextView singerNameView, KGSong currentSong) {
        // The split display name gives the singer at index 0 and the song at index 1, so the
        // returned array must have at least two entries.
        String[] names = BackgroundServiceUtil.getAllHosts(currentSong.getDisplayName());
        String mSingerName = names[0], mSongName = names[1];
        songNameView.setText(mSongName);
        singerNameView.setText(mSingerName);
        // A singer given as a single space or as an empty string is shown as "unknown singer", the
        // same text this check also matches.
        if (mSingerName.equals(" ") || mSingerName.equals("未知歌手") || TextUtils.isEmpty(mSingerName)) {
            singerNameView.setText("未知歌手");
        }
    }


    private void onSongBound(KGSong song) {
    }

    public void onDetach() {

    }
}

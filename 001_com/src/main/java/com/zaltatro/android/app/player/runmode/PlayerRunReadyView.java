/*
 * Builds the run-mode start screen from a layout and routes every button through one onClick. The
 * start button passes, in order, a login check, a GPS hardware check, a location-permission check,
 * a GPS-enabled check and a non-empty play queue check. It then plays a staggered four-digit
 * countdown, and when that ends it swaps in the pause and stop buttons and posts EventBus events.
 * Pause and continue flip the showPause flag and post the matching event. In one cover mode,
 * dispatchTouchEvent watches for taps that land outside the tracked buttons and posts a player
 * command. setVisibility loads the background bitmap when the view is shown and drops it when
 * hidden.
 */
package com.zaltatro.android.app.player.runmode;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.runmode.common.CustomFontTextView;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.netmusic.radio.runner.LogHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One onClick serves every wired view and tells them apart by view id.
 */
public class PlayerRunReadyView extends FrameLayout implements View.OnClickListener {
    /**
     * The four statistics views are only looked up here and exposed through getters; this class
     * never writes their text.
     */
    private TextView distanceView;
    private TextView usedTimeView;
    private TextView peiSuView;
    private TextView stepFrequencyView;
    // 开始计时布局
    private RelativeLayout startRunLayout;
    private ImageView runModeBgView;
    // 123go布局
    private RelativeLayout start123goLayout;
    // 倒计时数字
    private CustomFontTextView countdown3View;
    private CustomFontTextView countdown2View;
    private CustomFontTextView countdown1View;
    private CustomFontTextView countdown0View;
    // 暂停和继续
    private FrameLayout continuePauseFly;
    private TextView pauseView;
    private TextView continueView;
    // 开始跑动
    private Button startButton;
    // 停止
    private TextView stopView;
    private TextView showRunNumberView;
    // 语音播报
    private TextView voiceOnOffToastView;
    private ImageView voiceOnOffView;

    // 当前是否显示暂停按钮
    private boolean showPause = true;

    // 是否在屏幕中点击非按钮的地方
    private boolean touchOnBackground = false;
    // 点击屏幕时的位置
    private float touchDownX;
    /**
     * touchDownX and touchDownY hold the ACTION_DOWN position, used to decide whether a background
     * touch stayed still enough to count as a tap.
     */
    private float touchDownY;

    // 室内还是室外View
    private View whereLayout;
    private TextView whereTextView;

    // 用于判断是否点中按钮的View
    private List<View> clickableViews;
    /**
     * Built lazily on the first countdown and reused afterwards, so its listeners are attached
     * only once.
     */
    private AnimatorSet animatorSet;

    public PlayerRunReadyView(Context context) {
        this(context, null);
    }

    public PlayerRunReadyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerRunReadyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's root a child of this FrameLayout;
        // initViews must run after this, because its findViewById calls search the inflated tree.
        LayoutInflater.from(getContext()).inflate(R.layout.player_switch_card_runmode_layout, this, true);
        // Being clickable makes this view consume touches that reach it, instead of letting them
        // fall through to views beneath it.
        this.setClickable(true);
        initViews();
    }


    private void initViews() {
        clickableViews = new ArrayList<>();

        distanceView = (TextView) findViewById(R.id.tv_kg_run_mode_current_distance);
        usedTimeView = (TextView) findViewById(R.id.tv_kgrun_usedtime);
        peiSuView = (TextView) findViewById(R.id.tv_kgrun_peisu);
        stepFrequencyView = (TextView) findViewById(R.id.tv_run_mode_player_step_frequency);

        startRunLayout = (RelativeLayout) findViewById(R.id.startRun_layout);
        runModeBgView = (ImageView) findViewById(R.id.runModeBg_iv);
        startRunLayout.setOnClickListener(this);
        start123goLayout = (RelativeLayout) findViewById(R.id.rl_kg_run_start123go);
        countdown3View = (CustomFontTextView) findViewById(R.id.iv_kgrun_start_3);
        countdown2View = (CustomFontTextView) findViewById(R.id.iv_kgrun_start_2);
        countdown1View = (CustomFontTextView) findViewById(R.id.iv_kgrun_start_1);
        countdown0View = (CustomFontTextView) findViewById(R.id.iv_kgrun_start_0);

        continuePauseFly = (FrameLayout) findViewById(R.id.continue_pause_fly);
        pauseView = (TextView) findViewById(R.id.tv_pause);
        continueView = (TextView) findViewById(R.id.tv_continue);
        startButton = (Button) findViewById(R.id.tv_start);
        stopView = (TextView) findViewById(R.id.tv_stop);
        pauseView.setOnClickListener(this);
        continueView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        stopView.setOnClickListener(this);

        showRunNumberView = (TextView) findViewById(R.id.showRunNumber_tv);
        ImageView runingIv = (ImageView) findViewById(R.id.runing_iv);
        runingIv.setImageResource(R.drawable.player_runingmode_anim);
        // The cast assumes the drawable resource is a frame animation; it is started at once and
        // keeps running for the life of the view.
        AnimationDrawable animationRunningDrawable = (AnimationDrawable) (runingIv.getDrawable());
        animationRunningDrawable.start();

        voiceOnOffToastView = (TextView) findViewById(R.id.voiceOnOff_toast);
        voiceOnOffView = (ImageView) findViewById(R.id.voice_OnOff_iv);

        // The icon reflects the stored preference only at construction; clicking it posts an event
        // and does not redraw the icon here.
        boolean voiceOn = AudioSettingsPreferences.getInstance().isRunModeVoiceSwitch();
        voiceOnOffView.setBackgroundResource(voiceOn ? R.drawable.voice_on : R.drawable.voice_off);
        voiceOnOffView.setOnClickListener(this);

        whereLayout = findViewById(R.id.player_run_mode_where_layout);
        whereTextView = (TextView) findViewById(R.id.player_run_mode_where_tv);
        // The label is "outdoor" or "indoor" from the stored preference; the same preference is
        // flipped in onClick.
        boolean isOutDoors = AudioSettingsPreferences.getInstance().isOutsideRunMode();
        whereTextView.setText(isOutDoors ? "室外" : "室内");
        whereLayout.setOnClickListener(this);


        // Only these six views count as buttons for background-tap detection, so touches on
        // startRunLayout or the background image are treated as background.
        clickableViews.add(pauseView);
        clickableViews.add(continueView);
        clickableViews.add(startButton);
        clickableViews.add(stopView);
        clickableViews.add(voiceOnOffView);

        clickableViews.add(whereLayout);
    }


    public void setVoiceOnOff_toast(boolean isShow) {
        if (isShow) {
            PlayerUtils.showViews(new View[]{voiceOnOffToastView});
        } else {
            PlayerUtils.hideViews(new View[]{voiceOnOffToastView});
        }
    }

    /**
     * 更新跑步数字显示
     */
    public void setShowRunNumber(String runNumber) {
        showRunNumberView.setText(runNumber);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tap detection runs only when PlayerConfig.defaultCoverMode equals 3; in any other mode
        // events go straight to super.
        if (PlayerConfig.defaultCoverMode == 3) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (DebugLog.enabled) {
                        DebugLog.log("run_dev8", "zzz 4");
                    }
                    touchDownX = ev.getX();
                    touchDownY = ev.getY();

                    // 判断是否点击的是背景
                    boolean touchOnChild = isTouchOnChild(ev);
                    // touchOnBackground is true only when the down point lies outside every hit
                    // rectangle computed by isTouchOnChild.
                    if (touchOnChild) {
                        touchOnBackground = false;
                    } else {
                        touchOnBackground = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (DebugLog.enabled) {
                        DebugLog.log("run_dev8", "zzz 6");
                    }
                    // The command fires on ACTION_UP only if the touch started on the background
                    // and no move drifted 5 px or more on either axis.
                    if (touchOnBackground) {
                        EventPoster.postPlayerEvent(new CommandEvent((short) 128));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (DebugLog.enabled) {
                        DebugLog.log("run_dev8", "zzz 5");
                    }
                    // Once a move clears the flag it is never re-checked, so the gesture stays a
                    // non-tap. Example: down at (100, 200) then a move to (103, 202) keeps it; a
                    // move to (106, 202) clears it for good.
                    if (touchOnBackground) {
                        float touchMoveX = ev.getX();
                        float touchMoveY = ev.getY();
                        if (Math.abs(touchDownX - touchMoveX) < 5.0f && Math.abs(touchDownY - touchMoveY) < 5.0f) {
                            touchOnBackground = true;
                        } else {
                            touchOnBackground = false;
                        }
                    }
                    break;
            }
        }
        // The event is always dispatched normally afterwards, so children still receive every
        // touch and the code above only observes.
        return super.dispatchTouchEvent(ev);
    }

    // 判断是否点击了控件
    private boolean isTouchOnChild(MotionEvent ev) {
        if (clickableViews == null) {
            return false;
        }
        // One Rect is shared across the loop; computeHitRect overwrites it through getHitRect for
        // each view.
        Rect rect = new Rect();
        for (View clickableView : clickableViews) {
            computeHitRect(clickableView, rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * getHitRect gives bounds in the immediate parent's coordinates. The loop then adds each
     * ancestor's left and top, minus its scroll, until it reaches this view, which yields
     * coordinates in this view's space to match ev.getX and ev.getY. Example: a button at left 10
     * inside a container at left 50 with scrollX 0 ends at left 60.
     */
    private void computeHitRect(View clickableView, Rect rect) {
        clickableView.getHitRect(rect);
        ViewParent parent = clickableView.getParent();
        while (parent != null && parent != PlayerRunReadyView.this) {
            View parentView = (View) parent;
            Rect tempRect = new Rect();
            parentView.getHitRect(tempRect);

            // Scroll is subtracted because a child's position is relative to its parent's content,
            // and that content is shifted by the parent's scroll offset.
            int offx = tempRect.left - parentView.getScrollX();
            int offy = tempRect.top - parentView.getScrollY();

            rect.left += offx;
            rect.right += offx;
            rect.top += offy;
            rect.bottom += offy;

            parent = parent.getParent();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voiceOnOff_toast) {
            // 关闭页面
            EventBus.getDefault().post(new RunModeEvent(0));
        } else if (v.getId() == R.id.voice_OnOff_iv) {
            // Toggling voice posts event 1, and also posts event 0 when the voice toast is
            // showing.
            EventBus.getDefault().post(new RunModeEvent(1));
            if (voiceOnOffToastView != null) {
                if (voiceOnOffToastView.getVisibility() == View.VISIBLE) {
                    EventBus.getDefault().post(new RunModeEvent(0));
                }
            }
        } else if (v.getId() == R.id.player_run_mode_where_layout) {
            // The negated value is stored, shown in the label and announced in a toast, then
            // RunModeToggleEvent tells listeners that the preference changed.
            boolean out = AudioSettingsPreferences.getInstance().isOutsideRunMode();
            AudioSettingsPreferences.getInstance().setOutsideRunMode(!out);
            whereTextView.setText(!out ? "室外" : "室内");
            ToastUtils.show(getContext(), !out ? "已切换为室外模式" : "已切换为室内模式");
            EventBus.getDefault().post(new RunModeToggleEvent());
        } else if (v.getId() == R.id.tv_start) {
            // Each failed check shows a dialog, toast or login prompt and returns, so
            // startCountdown is reached only after all checks pass.
            if (!LoginManager.isLogin()) {
                DisplayUtils.showLoginDialog(getContext());
                return;
            }
            // Without GPS hardware only an informational dialog is shown. With it, the permission
            // check comes before the GPS-enabled check, so a missing permission is reported first.
            if (LogHelper.hasGpsProvider(getContext().getApplicationContext())) {
                if (!DeviceInfo2.hasPermission(getContext().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (DebugLog.enabled) {
                        DebugLog.logWarning("dev run gps", "用户未打开定位权限");
                    }
                    showLocationDialog(0, "权限提示", "您未打开位置权限，请先去授权示例应用定位权限", "取消", "马上开启");
                } else {
                    if (!LogHelper.isGpsEnabled(getContext().getApplicationContext())) {
                        showLocationDialog(1, "GPS提示", "跑步模式需您打开GPS，位置轨迹更清晰", "取消", "马上开启");
                    } else {
                        // The click is traced with "2" for outdoor or "1" for indoor before the
                        // queue check, so it is recorded even when an empty queue then stops the
                        // start.
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.RUN_MODE_START_CLICK).setIvar1(AudioSettingsPreferences.getInstance().isOutsideRunMode() ? "2" : "1"));
                        if (PlaybackServiceUtil.getQueueSize() <= 0) {
                            // 无歌曲，禁止播放
                            ToastUtils.showToast(getContext(), R.string.tips_no_song_to_play);
                            return;
                        }

                        startCountdown();
                    }
                }
            } else {
                showLocationDialog(-1, "GPS提示", "非常抱歉，手机GPS模块异常，暂时不支持跑步模式!", "我知道了", "");
            }
        } else if (v.getId() == R.id.tv_pause || v.getId() == R.id.tv_continue) {
            // The event sent depends on the state before the flip: with showPause true it posts 5,
            // then showPause becomes false and the continue button is shown; the next click posts
            // 7 and restores pause.
            EventBus.getDefault().post(new RunModeEvent(showPause ? 5 : 7));
            showPause = !showPause;
            setTvPauseStatus(showPause);
        } else if (v.getId() == R.id.tv_stop) {
            EventBus.getDefault().post(new RunModeEvent(6));
        } else if (v.getId() == R.id.runModeBg_iv) {
            if (voiceOnOffToastView != null) {
                if (voiceOnOffToastView.getVisibility() == View.VISIBLE) {
                    EventBus.getDefault().post(new RunModeEvent(0));
                }
            }
        }
    }

    /**
     * Four one-second scale animations start at 0, 1000, 2000 and 3000 ms inside one playTogether
     * set, so the digits appear one after another and the set ends after about 4000 ms. The
     * isRunning guard makes repeated taps during the countdown do nothing.
     */
    private void startCountdown() {
        if (animatorSet == null) {
            ObjectAnimator animation3 = createCountdownAnimator(countdown3View, 1000, 0);
            ObjectAnimator animation2 = createCountdownAnimator(countdown2View, 1000, 1000);
            ObjectAnimator animation1 = createCountdownAnimator(countdown1View, 1000, 2000);
            ObjectAnimator animation0 = createCountdownAnimator(countdown0View, 1000, 3000);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animation3, animation2, animation1, animation0);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The countdown container is shown and RunModeFlag(false) is posted when the
                    // set starts. The end listener below hides it, swaps in the running buttons,
                    // then posts RunModeEvent(4) and RunModeFlag(true).
                    start123goLayout.setVisibility(View.VISIBLE);
                    super.onAnimationStart(animation);
                    EventBus.getDefault().post(new RunModeFlag(false));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    start123goLayout.setVisibility(View.GONE);
                    setBtnVisible(true);
                    // 开始播放语音
                    EventBus.getDefault().post(new RunModeEvent(4));
                    super.onAnimationEnd(animation);
                    EventBus.getDefault().post(new RunModeFlag(true));
                }
            });
        }
        if (!animatorSet.isRunning()) {
            animatorSet.start();
        }
    }

    private ObjectAnimator createCountdownAnimator(final View countdownView, long duration, long delay) {
        // Each digit grows from 1x to 1.5x on both axes over the given duration, and is visible
        // only between its own start and end callbacks.
        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(
                countdownView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f)
        ).setDuration(duration);
        // The start delay is what turns the playTogether set into a sequence; with equal delays
        // all digits would show at once.
        animator3.setStartDelay(delay);
        animator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                countdownView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                countdownView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator3;
    }

    /**
     * 修改pause,continue 状态
     */
    public void setTvPauseStatus(boolean pause) {
        // Exactly one of the pause and continue buttons is visible after this call.
        if (pause) {
            pauseView.setVisibility(View.VISIBLE);
            continueView.setVisibility(View.GONE);
        } else {
            pauseView.setVisibility(View.GONE);
            continueView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the flag changes; the visible button is updated separately through setTvPauseStatus,
     * while onClick chooses which event to post from this flag.
     */
    public void setShowPause(boolean isShow) {
        showPause = isShow;
    }

    @Override
    public void setVisibility(int visibility) {
        // super runs first so the new visibility is in effect before the side effects below.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.RUN_MODE_READY_SHOW));
            voiceOnOffToastView.setVisibility(GONE);
            if (voiceOnOffToastView != null) {
                if (voiceOnOffToastView.getVisibility() == View.VISIBLE) {
                    // 开启延迟8秒关闭
                    rx.Observable.just("").delaySubscription(8000L, TimeUnit.MILLISECONDS).subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            onTimeout((String) o);
                        }

                        public void onTimeout(String s) {
                            EventBus.getDefault().post(new RunModeEvent(0));
                        }
                    });
                    runModeBgView.setOnClickListener(this);
                }
            }
            // The background is decoded at 320 by 480 each time the view becomes visible. Any
            // other visibility clears the drawable, so the view stops holding that bitmap while
            // hidden.
            runModeBgView.setImageDrawable(ImageUtil.toBitmapDrawable(ImageUtil.decodeScaled(getResources(), R.drawable.run_mode_bg, 320, 480)));
        } else {
            runModeBgView.setImageDrawable(null);
        }
    }

    /**
     * Returns the bitmap on display if there is one that is not recycled; otherwise it decodes a
     * fresh copy, so callers still get a bitmap while the view is hidden.
     */
    public Bitmap getRunModeBg() {
        if (runModeBgView != null) {
            Drawable d = runModeBgView.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                if (b != null && !b.isRecycled()) {
                    return b;
                }
            }
        }
        return ImageUtil.decodeScaled(getResources(), R.drawable.run_mode_bg, 320, 480);
    }

    /**
     * 设置按钮的显示
     */
    public void setBtnVisible(boolean isStartRun) {
        // true hides start and shows the pause and stop controls, false does the reverse; either
        // way pause is reset to the visible choice and the flag returns to true.
        startButton.setVisibility(isStartRun ? View.GONE : View.VISIBLE);
        continuePauseFly.setVisibility(isStartRun ? View.VISIBLE : View.GONE);
        setTvPauseStatus(true);
        stopView.setVisibility(isStartRun ? View.VISIBLE : View.GONE);
        showPause = true;
    }

    /**
     * @param switchType 0:权限问题,完成为去应用系统权限检查；1:gps问题，完成为去应用系统gps检查；-1:gps硬件问题，完成无操作
     */
    private void showLocationDialog(final int switchType, String title, String text, String cancelText, String okText) {
        MessageDialog locationDialog = new MessageDialog.Builder(getContext()).
                setTitle(title).
                setMessage(text).
                setNegativeText(cancelText).
                setClickListener(new DialogClickListener() {
                    @Override
                    public void onOptionClick(DialogOption option) {

                    }

                    @Override
                    public void onPositiveClick() {
                        // The GPS state is checked again at click time, so the location settings
                        // screen opens only if GPS is still off; any failure is logged and the
                        // dialog action ends.
                        if (switchType == 1) {
                            try {
                                LocationManager alm = (LocationManager) getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                                if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && getContext() != null) {
                                    getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            } catch (Exception e) {
                                LogHelper.logException(e, "gps相关操作报错", "直接关闭");
                            }
                        } else if (switchType == 0) {
                            // Opens the system details page for this package, where the user can
                            // grant the location permission.
                            getContext().startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null)));
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }).getDialog();
        // A positive button label is set only when okText is non-empty; the hardware-error call
        // passes an empty string and keeps only its cancel text.
        if (!StringUtils.isEmpty(okText)) {
            locationDialog.setPositiveText(okText);
        }
        locationDialog.show();
    }


    /**
     * These getters hand out the statistics views so that other code can fill them during a run.
     */
    public TextView getDistanceTextView() {
        return distanceView;
    }

    public TextView getUsedTimeTextView() {
        return usedTimeView;
    }

    public TextView getPeiSuTextView() {
        return peiSuView;
    }

    public TextView getStepFrequencyTextView() {
        return stepFrequencyView;
    }

    public void setWhereVisible(int visibility) {
        // The null check covers calls made before initViews has assigned whereLayout.
        if (whereLayout != null)
            whereLayout.setVisibility(visibility);
    }
}

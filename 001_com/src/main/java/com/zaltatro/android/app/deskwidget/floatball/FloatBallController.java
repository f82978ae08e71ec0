/*
 * Runs the desktop floating ball and its recognition panel for song recognition. It wires a
 * FloatBallView, a FloatMainView and an AudioIdentifyPresenter together: the views report taps
 * through FloatBallListener, and the presenter reports results and state through
 * RecognizeResultListener and IdentifyStateListener. Recognition normally starts from the ball.
 * The ball shows an identifying animation until a result, a no-match or the end of identification
 * hides or resets it. The panel then shows the result or a failure. The ball is shown only while
 * the app is in the background, and the panel and ball generally take turns on screen.
 */
package com.zaltatro.android.app.deskwidget.floatball;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.android.app.AppForegroundTracker;
import com.zaltatro.android.app.deskwidget.FloatForegroundService;
import com.zaltatro.android.app.deskwidget.widget.AudioIdentifyPresenter;
import com.zaltatro.android.app.deskwidget.widget.IdentifyStateListener;
import com.zaltatro.android.app.deskwidget.widget.RecognizeResultListener;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musichunter.RecognizeResult;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

public class FloatBallController implements FloatBallListener, RecognizeResultListener, IdentifyStateListener {

    private final FloatBallView ballView;
    private final FloatMainView mainView;
    private AudioIdentifyPresenter presenter;
    private final Context context;
    /**
     * Wall-clock milliseconds taken each time recognition starts, in startIdentify and onRetry; it
     * is handed to mainView.onRecognized with the result.
     */
    private long identifyStartTime;

    /**
     * The no-arg Handler binds to the looper of the thread that builds this controller; it only
     * carries the delayed guide task, which destroy clears.
     */
    private final Handler handler = new Handler();

    public FloatBallController(Context context) {
        this.context = context;
        this.ballView = new FloatBallView(context);
        this.ballView.setIActionListener(this);
        this.mainView = new FloatMainView(context);
        this.mainView.setIActionListener(this);
        // The constructor installs a presenter, which the methods below rely on, and registers
        // this object as its result and state listener.
        setPresenter(new AudioIdentifyPresenter(context));
    }

    /**
     * This has two outcomes. On the first call while the video-guide flag is set, it clears the
     * flag, shows a toast and, one second later, opens the panel with its guide instead of the
     * ball. Otherwise it shows the ball unless the ball is already up, the app is in the
     * foreground, or the panel is showing.
     */
    public void showBall() {
        if (UserVipHelper.isShowVideoGuide()) {
            UserVipHelper.setShowVideoGuide(false);
            ToastUtils.show(context, "请打开视频APP进行识曲");
            // The panel and foreground checks run inside the task, so they reflect the state after
            // the 1000 ms delay rather than at the time of the call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainView != null && !mainView.isShowing()) {
                        if (!AppForegroundTracker.getInstance().isForeground()) {
                            mainView.show();
                            // showGuide is queued on the panel's message queue, so it runs after
                            // show() has returned instead of inside it.
                            mainView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainView.showGuide();
                                }
                            });
                        }
                    }

                }
            }, 1000);
            // The guide branch returns early, so the ball is not shown on this call.
            return;
        }
        if (ballView.isShowing()) {
            return;
        }
        if (!AppForegroundTracker.getInstance().isForeground()) {
            //识别界面不显示则显示
            if (mainView == null || !mainView.isShowing()) {
                ballView.showBall();
            }
        }
    }

    public void hideViews() {
        if (ballView.isShowing()) {
            ballView.hideBall();
        }
        if (mainView != null && mainView.isShowing()) {
            mainView.hide();
        }
    }

    /**
     * A start is refused, with a toast, when there is no network or when the app is not in online
     * mode. A start while the presenter is already running is ignored. Otherwise the steps are:
     * pause playback, stamp the start time, start the presenter, then switch the ball to its
     * identifying animation.
     */
    public void startIdentify() {
        if (!NetworkUtils.isAvailable(context)) {
            ToastUtils.showRes(context, R.string.no_network);
            return;
        }
        if (!BackgroundServiceUtil.isOnlineMode()) {
            ToastUtils.show(context, "当前非WiFi网络，继续使用需关闭仅WiFi联网功能");
            return;
        }
        if (presenter != null) {
            if (presenter.isRunning()) {
                return;
            }
            PlaybackServiceUtil.pause();
            identifyStartTime = System.currentTimeMillis();
            presenter.start();
            ballView.setIdentifying(true);
        }
    }

    public void setPresenter(AudioIdentifyPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setResultListener((RecognizeResultListener) this);
        this.presenter.setStateListener((IdentifyStateListener) this);
    }

    @Override
    public void onResult(RecognizeResult recognizeResult, String hash, int position, int times, double sampleRate, String fileName) {
        if (ballView != null) {
            ballView.setIdentifying(false);
            if (ballView.isShowing()) {
                ballView.hideBall();
            }
        }
        // Any null along the result, response or song list, or an empty song list, counts as a
        // failure. For example, a response holding 0 songs shows the failed panel rather than
        // calling onRecognized.
        if (recognizeResult == null || recognizeResult.getResponse() == null || recognizeResult.getResponse().getSongs() == null || recognizeResult.getResponse().getSongs().isEmpty()) {
            if (mainView != null) {
                mainView.showIdentifyFailed(true);
            }
        } else {
            if (mainView != null) {
                mainView.onRecognized(recognizeResult, position, identifyStartTime, sampleRate, fileName, hash);
            }
        }
    }

    @Override
    public void onNoMatch() {
        // 隐藏小球的识别动画
        if (ballView != null) {
            ballView.setIdentifying(false);
            if(ballView.isShowing()){
                ballView.hideBall();
            }
        }
        if (mainView != null) {
            mainView.showIdentifyFailed(true);
        }
    }

    @Override
    public void onRecordError() {
        ToastUtils.show(context, "无录音权限，请打开权限后重试");
    }

    /**
     * Only the animation stops here; whether the ball stays visible is left to onResult and
     * onNoMatch.
     */
    @Override
    public void onIdentifyEnded() {
        ballView.setIdentifying(false);
    }
    /**
     * Stops the presenter and the ball animation without hiding any view; it is also the first
     * step of onClose, onOpenDetail and destroy.
     */
    public void stopIdentify(){
        // 停止识别
        presenter.stop();
        // 隐藏小球的识别动画
        ballView.setIdentifying(false);
    }

    @Override
    public void onShowMainView() {
        if (mainView != null && !mainView.isShowing()) {
            mainView.show();
        }
    }

    /**
     * Brings the ball back when the panel closes, unless the float ball is disabled or the ball is
     * already showing.
     */
    @Override
    public void onMainViewHidden() {
        if (ballView != null && !ballView.isShowing() && !UserVipHelper.isFloatBallDisabled()) {
            ballView.showBall();
        }
    }

    @Override
    public void onStartIdentify() {
        startIdentify();
    }

    @Override
    public void onCancelIdentify() {
        stopIdentify();

    }

    /**
     * Tears the feature down. Because the open preference is stored as false, a later isEnabled
     * call returns false at its first check, and the foreground service is stopped.
     */
    @Override
    public void onClose() {
        stopIdentify();
        if (ballView != null) {
            //关闭 隐藏小球
            ballView.hideBall();
        }
        if (mainView != null) {
            mainView.closeFloatBall();
        }
        AudioSettingsPreferences.getInstance().setIdentifyBallOpen(false);
        FloatForegroundService.stopForegroundCompat(context);
    }

    @Override
    public void onUpdate(int progress) {
        if (mainView != null) {
            mainView.onSecondTick(progress);
        }
    }

    @Override
    public void onOpenDetail() {
        stopIdentify();
        showDetailPage();
    }

    /**
     * Unlike startIdentify, a retry does not check the network, online mode or whether the
     * presenter is already running, and it does not touch the ball animation, since the panel is
     * what is on screen.
     */
    @Override
    public void onRetry() {
        //重新识别
        if (presenter != null) {
            PlaybackServiceUtil.pause();
            identifyStartTime = System.currentTimeMillis();
            presenter.start();
        }
    }
    public void refreshMainView(){
        if (mainView != null) {
            mainView.refresh();
        }
    }
    /**
     * The ball uses its immediate reset variant here rather than setIdentifying, and the panel
     * returns to its initial state.
     */
    public void resetViews(){
        if (ballView != null) {
            ballView.setIdentifyingImmediate(false);
        }
        if (mainView != null) {
            mainView.resetState();
        }
    }

    /**
     * Pending guide tasks are removed first, so a delayed guide cannot reopen the panel after
     * teardown.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        //停止识别
        stopIdentify();
        if (ballView != null) {
            ballView.hideBall();
        }
        if (mainView != null) {
            mainView.onDetach();
        }
    }

    /**
     * The same int goes to the ball as an identifying update and to the panel as a progress tick.
     */
    public void update(final int type) {
        if (ballView != null) {
            ballView.updateIdentifying(type);
        }
        if (mainView != null) {
            mainView.onSecondTick(type);
        }
    }


    /**
     * The ball is hidden first, as in onResult, and then the panel shows the given song; the
     * literal false is passed as the fourth argument of showIdentifyResult.
     */
    public void showSongResult(KGSong kgSong, long identifyStartTime, double similar, String hitid, String extInfo) {
        // 隐藏小球的识别动画
        if (ballView != null) {
            ballView.setIdentifying(false);
            if (ballView.isShowing()) {
                ballView.hideBall();
            }
        }
        if (mainView != null) {
            mainView.showIdentifyResult(kgSong, identifyStartTime, similar, false, hitid, extInfo);
        }
    }

    public void showDetailPage() {
        if (ballView != null) {
            ballView.setIdentifying(false);
            if (ballView.isShowing()) {
                ballView.hideBall();
            }
        }
        if (mainView != null) {
            mainView.showDetailPage();
        }
    }

    /**
     * This has a side effect: when the preference is on but overlay permission is missing, it
     * turns the preference off and stops the foreground service. Later calls then return false at
     * the first check without touching the service again.
     */
    public static boolean isEnabled(Context context) {
        if (!AudioSettingsPreferences.getInstance().isIdentifyBallOpen()) {
            return false;
        }
        if (!DisplayUtils.canDrawOverlays(context)) {
            AudioSettingsPreferences.getInstance().setIdentifyBallOpen(false);
            FloatForegroundService.stopForegroundCompat(context);
            return false;
        }
        return true;
    }

    /** Hides the recognition panel only; the ball itself stays on screen. */
    public void hideMainView() {
        if (mainView != null && mainView.isShowing()) {
            mainView.hide();
        }
    }

    /**
     * Hides whichever of the ball and panel are showing, with a null check on both views.
     */
    public void dismissViews() {
        if (ballView != null && ballView.isShowing()) {
            ballView.hideBall();
        }
        if (mainView != null && mainView.isShowing()) {
            mainView.hide();
        }
    }
}

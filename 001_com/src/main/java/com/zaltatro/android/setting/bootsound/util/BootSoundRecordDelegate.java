/*
 * Drives hold-to-record for a custom boot sound: pressing the record button prepares a take, the
 * playback service reports start, completion or error through serviceCallback, and the delegate
 * updates the record panel and tells its RecordCallback the outcome. recordState moves to REC_PRE
 * on press, REC_ING once the service reports start, and REC_END on release, countdown end, error
 * or completion. Service and timer callbacks may arrive off the UI thread, so view changes are
 * posted to the activity's UI handler as Runnables. The record panel comes from a ViewStub
 * inflated on first touch, and release detaches the service callback and ends the timer thread.
 */
package com.zaltatro.android.setting.bootsound.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.setting.bootsound.activity.BootSoundsSettingActivity;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.service.ErrorLogger;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.widget.LoadingImageView;
import com.zaltatro.framework.service.c.PlayStatusCallback;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BootSoundRecordDelegate implements View.OnTouchListener {

    private static final int REC_PRE = 0; //表示录音预备。。。
    private static final int REC_ING = 1; //录音进行中。。。
    private static final int REC_END = 2; //录音结束。。。
    private static final int REC_READY = 3; // 等待录制。。。
    /**
     * REC_READY is only the initial value; after the first press the state cycles among REC_PRE,
     * REC_ING and REC_END and is never set back to REC_READY.
     */
    @RecordState
    private int recordState = REC_READY;

    private static final int INIT = 2;
    private static final int DOWN = 0;
    private static final int UP = 1;
    /**
     * Tracks only whether the finger is currently down, for the delayed start check; INIT means no
     * touch has happened yet.
     */
    @TouchState
    private int touchState = INIT;

    private TextView time;
    private TextView tips;
    private ImageView anim;
    private Button recordButton;
    private TextView recordText;
    private RecordCallback callback; // 外部回调
    private BootSoundsSettingActivity activity;
    private View parentView; // 父view，用于findViews
    private View recordLayout; // 录制相关的viewGroup,内部包含各种录制相关的view
    private AnimationDrawable mRecordAnim;
    private LoadingImageView processingImage;

    public interface RecordCallback {
        /**
         * 录制完成
         *
         * @param msDuration：音频毫秒时长
         * @param path：录音文件路径
         */
        void onRecordComplete(long msDuration, String path);

        /**
         * 录音开始时回调
         */
        void onRecordCleared();

        /**
         * 录制结果回调
         *
         * @param countdownTime： 0表示录制时间过短，1表示录制出错
         */
        void onCountdownTick(int countdownTime);
    }

    /**
     * Only the button and its label are looked up here; the panel views stay null until the first
     * touch inflates them, so no show*Ui method can run before onTouch.
     */
    public BootSoundRecordDelegate(BootSoundsSettingActivity activity, View parentView,
                                   RecordCallback callback) {
        this.activity = activity;
        this.parentView = parentView;
        this.callback = callback;
        recordButton = findRecordView(R.id.boot_sounds_record_button);
        recordText = findRecordView(R.id.boot_sounds_record_text);
        recordButton.setOnTouchListener(this);
    }

    // 录音服务回调
    private PlayStatusCallback serviceCallback = new PlayStatusCallback.Stub() {
        @Override
        public void onKGRecordStart() throws RemoteException {
            // checkSdcardAlive returns true when space is short, after posting stopRecording and a
            // toast itself, and the start report is then ignored.
            if (checkSdcardAlive()) return;
            // Only a pending start is promoted; if the finger was lifted and stopRecording already
            // set REC_END, the start is ignored and no recording UI appears.
            if (recordState == REC_PRE) {
                recordState = REC_ING;
                callback.onRecordCleared();
                // Removing a pending reset first keeps a delayed resetAction from an earlier short
                // press from hiding the panel just after the recording UI shows.
                getUiHandler().removeCallbacks(resetAction);
                getUiHandler().post(startRecordingAction);
            }
        }

        private boolean checkSdcardAlive() {
            DebugLog.e("jdoe", "checkSdcardAlive in thread id@" +
                    Thread.currentThread().getId() + " name@" + Thread.currentThread().getName());
            // On short space, stopping and the toast are posted because this callback can run on a
            // thread other than the UI thread.
            if (!DisplayUtils.hasEnoughSpace(2)) {
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                        activity.showToast(R.string.no_enough_space);
                    }
                });
                return true;
            }
            return false;
        }

        @Override
        public void onKGRecordComplete(long recordTime, String filepath) throws RemoteException {
            if (DebugLog.isDebug) {
                DebugLog.e(getLogTag(), "recordMs: " + recordTime + ", recordPath: " + filepath);
            }
            try {
                // Set before any branch so a later ACTION_UP sees REC_END and returns without
                // posting more UI.
                recordState = REC_END;
                // Example: an 800 ms take reports code 0 to the callback, deletes the file, shows
                // the too-short warning and hides the panel 1000 ms later.
                if (recordTime <= 1000) {// 小于1s，出错了
                    callback.onCountdownTick(0);
                    deleteRecordFile(filepath);
                    getUiHandler().removeCallbacks(resetAction);
                    getUiHandler().post(cancelAction);
                    getUiHandler().postDelayed(resetAction, 1000);
                } else {
                    // A longer take is kept only while the panel is still visible and it lasts at
                    // most 10000 ms: 4200 ms with the panel shown goes to onRecordComplete, while
                    // 12000 ms is deleted.
                    if (recordLayout.getVisibility() == View.VISIBLE && recordTime <= 10000) {
                        callback.onRecordComplete(recordTime, filepath);
                    } else {
                        deleteRecordFile(filepath);
                    }
                    getUiHandler().post(resetAction);
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public void onKGRecordError(int what, int extra) throws RemoteException {
            if (DebugLog.isDebug) {
                DebugLog.e(getLogTag(), "onKGRecordError: what" + what + ", extra: " + extra);
            }
            try {
                // Errors report code 1 and reset the panel at once; no file path is given, so
                // nothing is deleted here.
                recordState = REC_END;
                callback.onCountdownTick(1);
                getUiHandler().post(resetAction);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public void onKGRecordInfo(int current, int total) throws RemoteException {
        }
    };

    private Runnable startRecordingAction = new Runnable() {
        @Override
        public void run() {
            showRecordingUi();
        }
    };

    private Runnable showProgressingAction = new Runnable() {
        @Override
        public void run() {
            showProgressingUi();
        }
    };

    private Runnable resetAction = new Runnable() {
        @Override
        public void run() {
            showReleaseUi();
        }
    };

    private Runnable cancelAction = new Runnable() {
        @Override
        public void run() {
            showCancelUi();
        }
    };

    private RecordCountdownTimer timer = null;
    /**
     * Ticks arrive on the timer thread, so each is posted before touching the time view; tick 0
     * while REC_ING ends the take, so a held button records for about 5 seconds.
     */
    private RecordCountdownTimer.TickListener timerListener = new
            RecordCountdownTimer.TickListener() {
                @Override
                public void onTick(final int countdownTime) {
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (countdownTime == 0 && recordState == REC_ING) {
                                stopRecording();
                            }
                            time.setText(countdownTime + "S");
                        }
                    });
                }
            };

    /**
     * The processing UI is posted only for an active take; a stop during REC_PRE just moves to
     * REC_END. flushValues is called in both cases after the state change.
     */
    private void stopRecording() {
        if (recordState == REC_ING) {
            getUiHandler().post(showProgressingAction);
        }
        recordState = REC_END;
        PlaybackServiceUtil.flushValues();
    }

    /**
     * The timer thread is created once and reused for later takes. Any preloaded preview is
     * stopped and serviceCallback is registered before putLong hands the temp.m4a path and 5000L
     * to the service, so the service's record callbacks reach this delegate.
     */
    private void startRecording() {
        if (timer == null) {
            createTimer();
        }
        recordState = REC_PRE;
        PlaybackServiceUtil.stopPreloaded();
        PlaybackServiceUtil.setPlayStatusCallback(serviceCallback);
        PlaybackServiceUtil.putLong(CommonConstants.BOOT_SOUND_RECORD_DIR + "temp.m4a", 5000L);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Inflation happens on the first touch, before the activity check, and leaves the panel
        // hidden.
        if (recordLayout == null) {
            inflateRecordView();
        }
        if (activity == null) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            /* 点击事件 */
            case MotionEvent.ACTION_DOWN:
                if (DebugLog.isDebug) {
                    DebugLog.e(getLogTag(), "onTouch ACTION_DOWN");
                }
                touchState = DOWN;
                // 录制界面未显示且未在录制时才可开始录制
                if (recordLayout.getVisibility() == View.GONE && recordState != REC_ING) {
                    if (DebugLog.isDebug) {
                        DebugLog.e(getLogTag(), "can be record!");
                    }
                    // delay 100ms record ,may be a simple click.
                    getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // touchState is read when this Runnable runs, so a release within 100
                            // ms leaves it UP and nothing starts; recordState then keeps its old
                            // value.
                            if (touchState == DOWN) {
                                if (DebugLog.isDebug) {
                                    DebugLog.e(getLogTag(), "pre record!");
                                }
                                startRecording();
                            }
                        }
                    }, 100);
                }
                return true;

            /* 离开事件 */
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (DebugLog.isDebug) {
                    DebugLog.e(getLogTag(), "onTouch ACTION_UP");
                }
                touchState = UP;
                // 录音还在预备阶段就抬起，延时100ms后取消录音
                if (recordState == REC_PRE) {
                    if (DebugLog.isDebug) {
                        DebugLog.e(getLogTag(), "mRecordState REC_PRE");
                    }
                    getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (DebugLog.isDebug) {
                                DebugLog.e(getLogTag(), "delay cancel illegal record");
                            }
                            // If the service reports start within these 100 ms, the state is
                            // REC_ING by the time this runs, so stopRecording also posts the
                            // processing UI.
                            stopRecording();
                        }
                    }, 100);

                } else if (recordState == REC_ING) { // 录制结束并保存
                    if (DebugLog.isDebug) {
                        DebugLog.e(getLogTag(), "mRecordState REC_ING");
                    }
                    stopRecording();
                } else if (recordState == REC_END) {
                    return true;
                } else {
                    // Reached only while recordState is still REC_READY, which holds until the
                    // first take is prepared; removing the pending reset first leaves one 1000 ms
                    // window per release.
                    getUiHandler().removeCallbacks(resetAction);
                    getUiHandler().post(cancelAction);
                    getUiHandler().postDelayed(resetAction, 1000);// 未进入录制，提示时间过短，1秒后复位
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void deleteRecordFile(String path) {
        if (DebugLog.isDebug) {
            DebugLog.e(getLogTag(), "delete illegal record!");
        }
        FileUtils.deleteFile(path);
    }

    /**
     * Shows the panel in its warning form; pausing the countdown stops further ticks from writing
     * into the cleared time text.
     */
    private void showCancelUi() {
        if (mRecordAnim.isRunning()) {
            mRecordAnim.stop();
        }
        if (timer != null) {
            timer.pauseCountdown();
        }
        processingImage.setVisibility(View.GONE);
        time.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);
        recordButton.setBackgroundResource(R.drawable.transparent);
        recordText.setText(R.string.kg_boot_sounds_record);
        tips.setText(R.string.kg_boot_sounds_record_time_short);
        time.setText("");
        anim.setImageResource(R.drawable.kg_boot_sounds_voice_record_warn);
    }

    /**
     * Hides the panel and returns the button to its idle look; pausing the timer stops ticks, so a
     * countdown cannot reach stopRecording after the take is over.
     */
    private void showReleaseUi() {
        recordLayout.setVisibility(View.GONE);
        processingImage.setVisibility(View.GONE);
        time.setVisibility(View.GONE);
        recordButton.setBackgroundResource(R.drawable.transparent);
        recordText.setText(R.string.kg_boot_sounds_record);
        tips.setText(R.string.kg_boot_sounds_record_release);
        time.setText("");
        anim.setImageDrawable(null);
        if (timer != null) {
            timer.pauseCountdown();
        }
        if (mRecordAnim.isRunning()) {
            mRecordAnim.stop();
        }
    }

    /**
     * Shown between release and the service's completion report; time is INVISIBLE rather than
     * GONE, so it keeps its space in the layout.
     */
    private void showProgressingUi() {
        anim.setImageDrawable(null);
        if (mRecordAnim.isRunning()) {
            mRecordAnim.stop();
        }
        recordLayout.setVisibility(View.VISIBLE);
        processingImage.setVisibility(View.VISIBLE);
        time.setVisibility(View.INVISIBLE);
        recordButton.setBackgroundResource(R.drawable.kg_boot_sounds_btn_bg_pressed);
        recordText.setText(R.string.kg_boot_sounds_record_progressing);
        tips.setText(R.string.kg_boot_sounds_record_progressing);
        time.setText("");
    }

    /**
     * Runs after the service reports start; time shows 5S at once and startCountdown(5) sends
     * ticks 5 down to 0, the last of which stops the take. timer is non-null here because
     * startRecording creates it before the service is asked to record.
     */
    private void showRecordingUi() {
        anim.setImageDrawable(mRecordAnim);
        if (!mRecordAnim.isRunning()) {
            mRecordAnim.start();
        }
        recordLayout.setVisibility(View.VISIBLE);// 当callback回调过来后，显示进入录制ui
        processingImage.setVisibility(View.GONE);
        time.setVisibility(View.VISIBLE);
        recordButton.setBackgroundResource(R.drawable.kg_boot_sounds_btn_bg_pressed);
        recordText.setText(R.string.kg_boot_sounds_record_release);
        tips.setText(R.string.kg_boot_sounds_record_release);
        time.setText("5S");
        timer.startCountdown(5);
    }

    private void inflateRecordView() {
        // A ViewStub can be inflated only once; onTouch calls this only while recordLayout is
        // null.
        recordLayout = ((ViewStub) findRecordView(R.id.boot_sounds_record_layout)).inflate();
        mRecordAnim = (AnimationDrawable) activity.getResources()
                .getDrawable(R.drawable.kg_boot_sounds_record_anim);
        time = recordLayout.findViewById(R.id.kg_boot_sounds_record_time_text);
        tips = recordLayout.findViewById(R.id.kg_boot_sounds_record_tips_text);
        anim = recordLayout.findViewById(R.id.kg_boot_sounds_record_anim_image);
        processingImage = recordLayout.findViewById(R.id.kg_boot_sounds_record_processing_image);
        recordLayout.setVisibility(View.GONE);
    }

    private void createTimer() {
        timer = new RecordCountdownTimer(timerListener);
    }

    /**
     * All posted and delayed actions share this one handler, which is what lets
     * removeCallbacks(resetAction) cancel an earlier delayed reset.
     */
    private Handler getUiHandler() {
        return activity.getUIHandler();
    }

    /**
     * The generic return lets callers assign the result to Button, TextView or ViewStub without a
     * cast; returns null when no parent view was given.
     */
    protected <T extends View> T findRecordView(int viewId) {
        if (parentView != null) {
            return parentView.findViewById(viewId);
        }
        return null;
    }

    /**
     * Ends the timer thread for good and detaches serviceCallback; the timer field keeps the
     * finished thread, so startRecording will not build a new one.
     */
    public void release() {
        if (timer != null) {
            timer.stopCountdown();
        }
        PlaybackServiceUtil.setPlayStatusCallback((PlayStatusCallback) null);
        callback = null;
        activity = null;
    }

    private String getLogTag() {
        return "BootSoundRecordDelegate";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RecordState {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TouchState {
    }
}

/*
 * Shows a small volume slider window that mirrors and changes either the music stream volume or,
 * when a USB audio device is connected, the USB output volume. The constructor builds the views,
 * reads the current volume and registers a headset-plug receiver; onStart re-checks the USB state
 * and rebuilds the slider range, and show() lays out the window and refreshes the slider from the
 * current volume. Volume keys go through handleVolumeKeyEvent or handleVolume into
 * handleVolumeInner, which moves the slider; the slider's change listener then writes the value
 * through setVolume. Each interaction restarts a three-second timer on DismissHandler that closes
 * the window, and dismiss() unregisters the receiver and clears the max-press counter.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.app.VolumePopupController;
import com.zaltatro.android.app.dialog.confirmdialog.OneKeyBoostDialog;
import com.zaltatro.android.app.login.LoginManager;
import android.app.Dialog;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.widget.VerticalSeekBar;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.hifi.FiioIbassoDeviceChecker;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class VolumeWindowDialog extends Dialog implements VolumePopupController {
    private static final String TAG = "VolumeWindowDialog";
    private final Context mContext;
    private DismissHandler mHandler;
    private AudioManager mAudioManager;
    /**
     * Tracks whether mBroadcastReceiver is currently registered, so unregisterReceiver calls the
     * context's unregister at most once per registration.
     */
    private boolean broadcastReceiverRegistered = false;
    /**
     * Derived in resetData with integer division before the cast: a stream maximum of 15 gives 100
     * / 15 + 1 = 6 + 1 = 7, so 7.0.
     */
    private float volumeStep;
    /**
     * Top of the slider range and the clamp limit in updateVolumeStatus: 100 in USB mode,
     * otherwise the music stream maximum; refreshed by resetData.
     */
    private int maxVolume;
    private static final int MSG_VOLUME_WINDOW_DISMISS = 1;
    // 显示浮窗后多长时间隐藏消失
    private static final int delayTime = 3000;
    private VerticalSeekBar mVolumeSeeker;
    private TextView mVolumeTextView;
    /**
     * True only while initVolume moves the slider, so onProgressChanged does not write that value
     * back as a new volume and updateVolumeStatus does not count it as a press at maximum.
     */
    private boolean isInitingVolume = false;
    /**
     * Cleared in onStart so the next initVolume sets the slider range again for the mode that is
     * now in effect.
     */
    private boolean isInitedVolumeSeekBar = false;
    private static final boolean ENABLE_SYSTEM_DIALOG = false;


    /**
     * Counts updates that reached the top of the range outside initialisation; a count above one
     * drives the boost branch in updateVolumeStatus. Reset by resetData, by dismiss, and when
     * boost is not supported.
     */
    private int maxVolumeCount = 0;
    /**
     * Set in onStart from the USB connection state; decides whether reads, writes and the range
     * use the USB volume (0 to 100) or the music stream.
     */
    private boolean isSettingUSBVolume = false;

    private OneKeyBoostDialog mDialogOneKeyIncreaseVolumn;
    /**
     * Gates the boost logic in initBtnOnekeyIncreaseVolumeStatus and updateVolumeStatus; while
     * false, updateVolumeStatus returns right after setting the text.
     */
    private boolean isShowOnekeyIncreaseVolumeDailog = false;

    /**
     * Window flags are set before the content view. initView must run before initVolume, because
     * initVolume uses the handler, the seek bar and maxVolume that initView and its resetData set
     * up; at this point isSettingUSBVolume is still false, so the range is the music stream's.
     */
    public VolumeWindowDialog(Context context) {
        super(context, R.style.LongPressPowerKeyDialogStyle);
        mContext = context;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setContentView(R.layout.hw_volume_new_dialog_window);
        initView();
        initVolume();
        registerReceiver();
    }

    /**
     * Called from every show(). A left padding of 86% of the screen width pushes the content into
     * a right-hand strip, e.g. a 1080 px wide screen gives 928 px; vertical padding is 10% of the
     * height at top and bottom. The overlay window type is applied only if ENABLE_SYSTEM_DIALOG is
     * true.
     */
    protected void configWindow(Context context) {
        final Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }
        if (ENABLE_SYSTEM_DIALOG) {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.86f);
        View decorView = dialogWindow.getDecorView();
        int paddingV = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.1f);
        decorView.setPadding(width, paddingV, 0, paddingV);
        // Any touch on the decor view, including the padded empty area, closes the window;
        // returning false lets the event carry on to the views.
        decorView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        // Attributes
        WindowManager.LayoutParams attr = dialogWindow.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.CENTER_VERTICAL;
        dialogWindow.setAttributes(attr);
        dialogWindow.setWindowAnimations(R.style.volume_dialog_animation);
    }

    /**
     * The USB state is re-read first because getMaxVolume, getCurrentVolume and resetData all
     * branch on it; clearing isInitedVolumeSeekBar then makes initVolume apply the new maxVolume
     * as the slider maximum.
     */
    @Override
    protected void onStart() {
        isSettingUSBVolume = PlaybackServiceUtil.isUsbConnected();
        isInitedVolumeSeekBar = false;
        resetData();
        initVolume();

        super.onStart();
    }

    private void resetData() {
        maxVolume = getMaxVolume();
        volumeStep = (float) (100 / maxVolume + 1);
        // Hardware volume keys pressed while this dialog has focus adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        maxVolumeCount = 0;
        initBtnOnekeyIncreaseVolumeStatus();
    }

    private void initView() {
        DebugLog.log(TAG, "initView");
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mHandler = new DismissHandler(this);
        mVolumeSeeker = (VerticalSeekBar) findViewById(R.id.hw_volume_window_seeker);
        mVolumeTextView = (TextView) findViewById(R.id.hw_volume_window_text);
        mVolumeSeeker.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.volumeAdjust));
            }

            // Reads the volume before writing so it can tell whether the write took effect, and
            // restarts the dismiss timer on every change. Example: current 5 of 15, and the write
            // leaves it at 5, so the adjustment is flagged as failed; an unchanged 15 is not
            // flagged because it is already the maximum.
            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress,
                                          boolean fromUser) {
                int currVolume = getCurrentVolume();
                dismissVolumeWindowDelayTime();
                if (!isInitingVolume) {
                    DebugLog.log(TAG, " onProgressChanged : " + progress + " / " + fromUser);
                    setVolume(progress);
                    updateVolumeStatus(progress);
                    initBtnOnekeyIncreaseVolumeStatus();
                    int volumeAfter = getCurrentVolume();
                    // the volume did not change although it is not at its maximum yet
                    LoginManager.setVolumeAdjustFailed(currVolume == volumeAfter && volumeAfter != getMaxVolume());
                }
            }
        });
        // A tap on the slider closes the window.
        mVolumeSeeker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        resetData();
    }

    private void initBtnOnekeyIncreaseVolumeStatus() {
        DebugLog.log(TAG, "initBtnOnekeyIncreaseVolumeStatus");
        if (!isShowOnekeyIncreaseVolumeDailog) {
            return;
        }
    }

    /**
     * Listens only for headset plug events. It is called from the constructor, and the flag it
     * sets lets unregisterReceiver skip when nothing is registered.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mBroadcastReceiver, filter);
        broadcastReceiverRegistered = true;

    }

    @Override
    public void unregisterReceiver() {
        if (mBroadcastReceiver != null && broadcastReceiverRegistered) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            broadcastReceiverRegistered = false;
        }
    }

    /**
     * Ignored in USB mode. The headset extra "state" is 1 for plugged and 0 for unplugged; the
     * default 2 matches neither, so an intent without a usable value changes nothing. Plugging in
     * turns boost off if it was on, and both cases then refresh the boost status.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isSettingUSBVolume) {
                return;
            }
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 2) == 1) {
                        if (AudioPlaybackUtils.isOneKeyBoostEnabled()) {
                            AudioPlaybackUtils.setOneKeyBoost(mContext, false, false);
                        }
                        initBtnOnekeyIncreaseVolumeStatus();
                    } else if (intent.getIntExtra("state", 2) == 0) {
                        initBtnOnekeyIncreaseVolumeStatus();
                    }
                }
            }
        }
    };

    /**
     * In USB mode a key moves the USB volume by the configured step and is clamped to
     * 0..maxVolume, e.g. at 99 with step 5, up gives 104, which is clamped to 100; with the
     * lock-max preference on, the current value is kept. Otherwise the music volume moves by one
     * through handleVolume. Back closes the window.
     */
    @Override
    public void handleVolumeKeyEvent(int keyCode) {
        DebugLog.log("Jiong>>VolumeWindowDialog", "handleKeyEvent keyCode:" + keyCode);

        DebugLog.log(TAG, "handleKeyEvent keyCode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (isSettingUSBVolume) {
                    DebugLog.log("Jiong>>VolumeWindowDialog", "handleKeyEvent keyCode Up --f1");
                    boolean lockMaxVolume = AudioSettingsPreferences.getInstance().isUsbAudioLockMaxVolume();
                    int volumn = getCurrentVolume() + USBVolumeStp();
                    if (lockMaxVolume) {
                        ToastUtils.show(KGCommonApplication.getContext(), "");
                        volumn = getCurrentVolume();
                    }
                    // Compares against getMaxVolume() but assigns the maxVolume field; both are
                    // 100 in USB mode once onStart has run resetData.
                    if (volumn > getMaxVolume()) {
                        volumn = maxVolume;
                    }
                    handleVolumeInner(volumn, true);
                } else {
                    handleVolume(getCurrentVolume() + 1);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isSettingUSBVolume) {
                    boolean lockMaxVolume = AudioSettingsPreferences.getInstance().isUsbAudioLockMaxVolume();
                    int volumn = getCurrentVolume() - USBVolumeStp();
                    if (lockMaxVolume) {
                        ToastUtils.show(KGCommonApplication.getContext(), "");
                        volumn = getCurrentVolume();
                    }
                    if (volumn < 0) {
                        volumn = 0;
                    }
                    handleVolumeInner(volumn, true);
                } else {
                    handleVolume(getCurrentVolume() - 1);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                DebugLog.log("");
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * USB mode returns the playback service's USB volume; otherwise it returns the music volume
     * from DisplayUtils, logging the stream maximum beside it when verbose logging is on.
     */
    private int getCurrentVolume() {
        if (isSettingUSBVolume) {
            return PlaybackServiceUtil.getUsbVolume();
        }

        if (DebugLog.verbose) {
            DebugLog.log(TAG, "getCurrentVolume:  max=" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + " cur=" + DisplayUtils.getMusicVolume(KGCommonApplication.getContext()));
        }
        return DisplayUtils.getMusicVolume(KGCommonApplication.getContext());
    }

    private int getMaxVolume() {
        return isSettingUSBVolume ? 100 : mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * A SecurityException whose text mentions WRITE_SETTINGS leads to a permission request: its
     * grant action opens the settings permission screen and its other action does nothing. Any
     * other SecurityException propagates to the caller, the slider listener.
     */
    private void setVolume(int volume) {
        if (isSettingUSBVolume) {
            PlaybackServiceUtil.setUsbVolume(volume);
        } else {
            try {
                AudioPlaybackUtils.setVolume(volume);
            } catch (SecurityException e) {
                if (e.toString().contains(Manifest.permission.WRITE_SETTINGS)) {
                    PermissionHandler.requestPermission(getContext(), Manifest.permission.WRITE_SETTINGS,
                            "", new Runnable() {
                                @Override
                                public void run() {
                                    KGPermission.with(getContext()).runtime().setting().start();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * In USB mode the argument only gives a direction. It is compared with the current music
     * volume, and the USB volume steps from its own value: music at 7, argument 8, USB at 40, step
     * 1, gives 41. Nothing is clamped here; updateVolumeStatus clamps the number that is shown.
     */
    @Override
    public void handleVolume(int volume) {
        if (isSettingUSBVolume) {
            int currentSystemVolume = DisplayUtils.getMusicVolume(KGCommonApplication.getContext());
            if (volume > currentSystemVolume) {
                volume = (PlaybackServiceUtil.getUsbVolume() + USBVolumeStp());
            } else if (volume < currentSystemVolume) {
                volume = (PlaybackServiceUtil.getUsbVolume() - USBVolumeStp());
            } else {
                volume = PlaybackServiceUtil.getUsbVolume();
            }
            boolean lockMaxVolume = AudioSettingsPreferences.getInstance().isUsbAudioLockMaxVolume();
            if (lockMaxVolume) {
                ToastUtils.show(KGCommonApplication.getContext(), "");
                volume = PlaybackServiceUtil.getUsbVolume();
            }
        }
        handleVolumeInner(volume, false);
    }

    /**
     * Moves the slider rather than the volume itself. The actual write happens in the slider's
     * change listener, which calls setVolume unless initVolume is in progress.
     */
    private void handleVolumeInner(int volume, boolean isUsbVolume) {
        DebugLog.log(TAG, "handleVolume:" + volume);
        dismissVolumeWindowDelayTime();
        mVolumeSeeker.setProgress(volume);
        updateVolumeStatus(volume);
        initBtnOnekeyIncreaseVolumeStatus();
    }


    @Override
    public void showAsDropDown(View anchor, int x, int y) {
        show();
    }

    /**
     * The range is set up once per onStart, with the secondary progress one past the maximum.
     * Progress and text are then set while isInitingVolume is held true, so the listener does not
     * write them back.
     */
    private void initVolume() {
        DebugLog.log(TAG, "initVolume");
        dismissVolumeWindowDelayTime();
        isInitingVolume = true;
        if (!isInitedVolumeSeekBar) {
            isInitedVolumeSeekBar = true;
            int volumeSize = maxVolume + 1;
            DebugLog.log(TAG, "setMax:" + maxVolume);
            mVolumeSeeker.setMax(maxVolume);
            DebugLog.log(TAG, "setMax end");
            mVolumeSeeker.setSecondaryProgress(volumeSize);
            DebugLog.log(TAG, "setProgress end");
        }
        int currentVolume = getCurrentVolume();
        DebugLog.log(TAG, "setProgress :" + currentVolume);
        mVolumeSeeker.setProgress(currentVolume);

        updateVolumeStatus(currentVolume);
        isInitingVolume = false;
    }

    /**
     * Removing before posting keeps at most one close message pending, so each interaction
     * restarts the full 3000 ms countdown.
     */
    private void dismissVolumeWindowDelayTime() {
        DebugLog.log(TAG, "dismissVolumeWindowDelayTime");
        mHandler.removeMessages(MSG_VOLUME_WINDOW_DISMISS);
        mHandler.sendEmptyMessageDelayed(MSG_VOLUME_WINDOW_DISMISS, delayTime);
    }

    /**
     * The number shown depends on the mode. USB shows the raw value clamped to 0..maxVolume, and
     * special hi-fi devices show the raw stream value clamped the same way. Otherwise it is a
     * percentage of maxVolume, e.g. 7 of 15 gives 100 * 7 / 15 = 46 by integer division. Reaching
     * the top outside initialisation increments maxVolumeCount.
     */
    private void updateVolumeStatus(int currentVolume) {
        DebugLog.log(TAG, "updateVolumeStatus:" + currentVolume);
        if (isSettingUSBVolume) {
            if (currentVolume <= 0) {
                currentVolume = 0;
            } else if (currentVolume >= maxVolume) {
                currentVolume = maxVolume;
            }
        } else if (FiioIbassoDeviceChecker.isSpecialAudioDevice()) {
            if (currentVolume <= 0) currentVolume = 0;
            else if (currentVolume >= maxVolume) {
                if (!isInitingVolume) {
                    ++maxVolumeCount;
                }

                currentVolume = maxVolume;
            }
        } else {
            currentVolume = 100 * currentVolume / maxVolume;
            if (currentVolume <= 0) {
                currentVolume = 0;
            } else if (currentVolume >= 100) {
                if (!isInitingVolume) {
                    ++maxVolumeCount;
                }

                currentVolume = 100;
            }
        }

        DebugLog.log(TAG, "maxVolumeCount:" + maxVolumeCount);
        mVolumeTextView.setText(String.valueOf(currentVolume));

        if (!isShowOnekeyIncreaseVolumeDailog) {
            return;
        }

        // Applies only to the music stream. Without headphones, a second press at maximum shows a
        // toast and closes the window. With headphones and boost off, a second press at maximum
        // either shows the boost dialog or, when that dialog is turned off in settings, enables
        // boost directly. Devices without boost support reset the counter and turn boost off.
        if (!isSettingUSBVolume) {
            if (DisplayUtils.isOneKeyBoostSupported(mContext)) {

                if (!DisplayUtils.isEarphoneMode(mContext)) {

                    if (maxVolumeCount > 1) {
                        ToastUtils.showToast(getContext(),getContext().getString(R.string.hw_volume_can_not_one_key_increase_volume_without_headset));
                        dismiss();
                    }
                } else {
                    if (!AudioPlaybackUtils.isOneKeyBoostEnabled() && maxVolumeCount > 1) {
                        if (SettingPreferences.getInstance().isShowOnekeyIncreaseVolumnDialog()) {
                            if (mDialogOneKeyIncreaseVolumn == null) {
                                // The boost dialog is created once, on first need, and only when
                                // the context is an Activity; later passes reuse it.
                                if (mContext instanceof Activity) {
                                    mDialogOneKeyIncreaseVolumn = new OneKeyBoostDialog((Activity) mContext);
                                    mDialogOneKeyIncreaseVolumn.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    });
                                }
                            }
                            mDialogOneKeyIncreaseVolumn.show();
                            dismiss();
                        } else {//不显示时自动开启
                            AudioPlaybackUtils.setOneKeyBoost(mContext, true, false);
                        }
                    }
                }

            } else {
                maxVolumeCount = 0;
                AudioPlaybackUtils.setOneKeyBoost(mContext, false, false);
            }
        }
    }

    /**
     * The window layout is re-applied and the dismiss timer started before super.show(). Slider
     * and text are refreshed from the current volume so they match changes made while the window
     * was hidden.
     */
    @Override
    public void show() {
        DebugLog.log(TAG, "show");
        configWindow(mContext);
        dismissVolumeWindowDelayTime();
        mVolumeSeeker.setProgress(getCurrentVolume());
        updateVolumeStatus(getCurrentVolume());
        initBtnOnekeyIncreaseVolumeStatus();
        super.show();
    }

    /**
     * Reached from the timer, the decor touch, the slider tap, the back key and focus loss.
     * Unregisters the headset receiver and clears the max-press counter, so the next showing
     * starts counting afresh.
     */
    @Override
    public void dismiss() {
        DebugLog.log(TAG, "dismiss");
        unregisterReceiver();
        maxVolumeCount = 0;
        super.dismiss();
    }

    @Override
    public void setFocusable(boolean focusable) {
        if (ENABLE_SYSTEM_DIALOG) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Losing window focus closes the volume window while it is an ordinary app window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!ENABLE_SYSTEM_DIALOG) {
            if (!hasFocus) {
                dismiss();
            }
        }
    }


    /**
     * Decodes the resource and scales it to exactly width by height with filtering; the target
     * density is set from the display only when the bitmap carries none.
     */
    public BitmapDrawable getNewDrawable(int id, int width, int height) {
        Bitmap d = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mContext.getResources(), id),
                width, height, true);
        BitmapDrawable bd = new BitmapDrawable(d);
        if (bd.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            bd.setTargetDensity(mContext.getResources().getDisplayMetrics());
        }
        return bd;
    }

    /**
     * Step size for USB volume keys, read from config with 1 as the default.
     */
    private static int USBVolumeStp() {
        return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsbVolumeStep, 1);
    }

    /**
     * Holds the dialog weakly, so a pending delayed message does not keep it reachable; if the
     * dialog has been collected, the message is dropped. Exceptions thrown by dismiss are printed
     * rather than rethrown.
     */
    private static class DismissHandler extends Handler {
        private final WeakReference<VolumeWindowDialog> dialogRef;

        private DismissHandler(VolumeWindowDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            final VolumeWindowDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }

            switch (msg.what) {
                case MSG_VOLUME_WINDOW_DISMISS:
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

}

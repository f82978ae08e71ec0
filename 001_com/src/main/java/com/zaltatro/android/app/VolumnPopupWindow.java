/*
 * Shows a popup volume bar for the music stream whose seek bar mirrors the system volume. Dragging
 * the bar, or volume keys routed through handleVolumeKeyEvent, sets the volume and restarts a
 * 3-second auto-dismiss timer. The one-key boost button is offered only when not in earphone mode
 * and the volume is at maximum; in every other state the boost is switched off. The updatingVolume
 * flag marks seek-bar changes that syncVolumeWithSystem pushes in from the system, so they are not
 * written back. A headset-plug receiver is registered in the constructor, and the owner releases
 * it with unregisterReceiver.
 */
package com.zaltatro.android.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zaltatro.android.app.dialog.confirmdialog.OneKeyBoostDialog;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.widget.KGPopupWindow;
import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class VolumnPopupWindow extends KGPopupWindow implements View.OnClickListener,
        VolumePopupController {

    private AudioManager audioManager;

    private View rootView;
    private KGSeekBar volumeSeekBar;
    private ImageView volumeIcon;
    private ImageButton oneKeyIncreaseButton;
    private ImageView oneKeyDisableView;
    private Activity activity;
    private Resources resources;

    private OneKeyBoostDialog confirmDialog;
    private boolean receiverRegistered = false;
    /**
     * True only while syncVolumeWithSystem copies system values into the seek bar; while it is
     * set, onSeekProgressChanged neither calls setVolume nor updates the adjust-failed flag.
     */
    private boolean updatingVolume = false;
    /**
     * Set on the first sync so the secondary progress is written once per window instance.
     */
    private boolean maxInitialized = false;
    /**
     * True between the start and end of a touch drag; during a drag, progress changes are only
     * stored in pendingProgress and the volume is applied once on release.
     */
    private boolean tracking = false;
    private int pendingProgress = 0;

    public VolumnPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentLayout(R.layout.volumn_popou_window);

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        resources = activity.getResources();
        // Width is the display width minus the outer padding on both sides, e.g. 1080 - 2 * 32 =
        // 1016 px for a 32 px padding.
        setWidth(getDisplayWidth() - 2 * resources.getDimensionPixelSize(R.dimen.navigation_header_outer_padding));

        setHeight(resources.getDimensionPixelSize(R.dimen.navigation_search_height) + 10);

        // Views are looked up before the receiver is registered because a headset broadcast calls
        // refreshOneKeyState, which touches the one-key views.
        initViews();
        registerHeadsetReceiver();

        // While this activity is in front, hardware volume keys adjust the music stream, the same
        // stream this bar reads and writes.
        this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void layoutPopup(Rect rect, View view) {
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        // Measures with an exact width of display width minus 100 px and an unbounded height, so
        // the measured height follows the content.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(getDisplayWidth() - 100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        // place the window at the top, horizontally centered
        setPopupGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Uses the anchor rect's bottom edge as the vertical offset, so the bar appears just below
        // the anchor.
        setYOffset(rect.bottom, false);
    }

    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        BroadcastUtils.registerReceiver2(headsetReceiver, filter);
        // The flag lets unregisterReceiver run only once; a second call finds it cleared and does
        // nothing.
        receiverRegistered = true;
    }

    public void unregisterReceiver() {
        if (headsetReceiver != null && receiverRegistered) {
            BroadcastUtils.unregisterGlobal(headsetReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Turns a volume key into the current music volume plus or minus one, e.g. 7 becomes 8 on
     * volume up; the value is not clamped here. Other key codes are ignored.
     */
    @Override
    public void handleVolumeKeyEvent(int keyCode) {
        int volume;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                volume = DisplayUtils.getMusicVolume(getContext()) + 1;
                handleVolume(volume);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volume = DisplayUtils.getMusicVolume(getContext()) - 1;
                handleVolume(volume);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view);
        volumeSeekBar = (KGSeekBar) findViewById(R.id.volumn_window_volume_seeker);
        volumeSeekBar.setPlayedProgressColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        volumeIcon = (ImageView) findViewById(R.id.volumn_window_volume_icon);

        oneKeyIncreaseButton = (ImageButton) findViewById(R.id.volumn_window_volume_onekeyincrease);
        oneKeyIncreaseButton.setOnClickListener(this);

        oneKeyDisableView = (ImageView) findViewById(R.id.volumn_window_volume_onekeyincrease_disable);
        oneKeyDisableView.setOnClickListener(this);

        // The initial state is computed with the earphone-change flag false.
        refreshOneKeyState(false);

        volumeSeekBar.setPlayedProgressColor(SkinEngine.getInstance().getColorWithFallback("skin_playing_bar_progress",
                R.color.skin_playing_bar_progress));
        volumeSeekBar.setOnSeekBarChangeListener(seekListener);

    }

    /**
     * Syncs max and progress from the system first, with updatingVolume set, then sets the
     * requested value with the flag cleared. That second setProgress fires the listener as a
     * non-user change (unless a drag is in progress), which applies the volume through
     * onSeekProgressChanged.
     */
    @Override
    public void handleVolume(int volume) {
        volumeSeekBar.setPlayedProgressColor(SkinEngine.getInstance().getColorWithFallback("skin_playing_bar_progress",
                R.color.skin_playing_bar_progress));
        resetDismissTimer();
        syncVolumeWithSystem();
        volumeSeekBar.setProgress(volume);
        refreshOneKeyState(true);
    }

    /**
     * When the speaker is in use at full volume, the button is shown and its icon follows the
     * current boost state. In any other case the button is hidden, the disabled view is shown, and
     * the boost is turned off twice: once directly and once posted to the main thread's queue. The
     * flag is passed on only in this turning-off path.
     */
    public void refreshOneKeyState(final boolean isEarborwordChange) {
        if (!DisplayUtils.isEarphoneMode(getContext()) && DisplayUtils.isVolumeMax(getContext())) {
            showOneKeyButton(true);
            if (AudioPlaybackUtils.isOneKeyBoostEnabled()) {
                setOneKeyChecked(true);
            } else {
                setOneKeyChecked(false);
            }
        } else {
            setOneKeyChecked(false);
            showOneKeyButton(false);
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    AudioPlaybackUtils.setOneKeyBoost(activity, false, isEarborwordChange);
                }
            });
            AudioPlaybackUtils.setOneKeyBoost(activity, false, isEarborwordChange);
        }
    }

    public void showOneKeyButton(boolean show) {
        if (show) {
            oneKeyDisableView.setVisibility(View.INVISIBLE);
            oneKeyIncreaseButton.setVisibility(View.VISIBLE);
        } else {
            oneKeyDisableView.setVisibility(View.VISIBLE);
            oneKeyIncreaseButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes only the icon; the boost state itself is set through AudioPlaybackUtils.
     */
    private void setOneKeyChecked(boolean is_checked) {
        oneKeyIncreaseButton.setImageResource(is_checked ?
                R.drawable.btn_onekeyincrease_volumn_checked
                : R.drawable.btn_onekeyincrease_volumn_uncheck);
    }

    /**
     * Reads the stream's max and current volume and writes them into the bar. On the first call
     * the secondary progress is set to max + 1, e.g. 15 gives 16. updatingVolume is cleared only
     * at the end, so an exception in between would leave it set.
     */
    private void syncVolumeWithSystem() {
        updatingVolume = true;
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (DebugLog.DEBUG)
            DebugLog.e("111", " setMax : ");
        volumeSeekBar.setMax(maxVolume);
        if (!maxInitialized) {
            maxInitialized = true;
            int secondaryMax = maxVolume + 1;
            if (DebugLog.DEBUG)
                DebugLog.e("111", " setMax end ");
            volumeSeekBar.setSecondaryProgress(secondaryMax);
            if (DebugLog.DEBUG)
                DebugLog.e("111", " setProgress end ");
        }
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (DebugLog.DEBUG)
            DebugLog.e("111", " setProgress : ");
        volumeSeekBar.setProgress(currentVolume);
        updatingVolume = false;
    }

    /**
     * Records the volume, applies the progress unless the change came from a sync, and refreshes
     * the boost state (a non-user change passes true). It then reads the volume again. If the
     * volume did not move and is not at max, the adjust is flagged as failed. For example, before
     * 7 and progress 8, reading 7 again with a max of 15 sets the flag to true; reading 8 sets it
     * to false.
     */
    private void onSeekProgressChanged(int progress, boolean fromUser) {
        try {
            int before = DisplayUtils.getMusicVolume(getContext());
            if (DebugLog.DEBUG) {
                DebugLog.e("VolumnPopupWindow", "onProgressChanged lastVolume = " + before + ", progress = " + progress);
            }
            resetDismissTimer();
            if (!updatingVolume) {
                if (DebugLog.DEBUG) {
                    DebugLog.e("VolumnPopupWindow", " onProgressChanged : " + progress + " / " + fromUser);
                }
                AudioPlaybackUtils.setVolume(progress);
            }
            if (fromUser) {
                refreshOneKeyState(false);
            } else {
                refreshOneKeyState(true);
            }
            int volume = DisplayUtils.getMusicVolume(getContext());
            if (!updatingVolume && before == volume && volume != DisplayUtils.getMaxMusicVolume(getContext())) {
                LoginManager.setVolumeAdjustFailed(true);
            } else if (!updatingVolume) {
                LoginManager.setVolumeAdjustFailed(false);
            }
        } catch (SecurityException sec) {
            // Only a SecurityException whose text mentions WRITE_SETTINGS leads to a prompt.
            // Confirming opens the system settings page through KGPermission, and cancelling does
            // nothing. Any other SecurityException is rethrown to the caller.
            if (sec.toString().contains("android.permission.WRITE_SETTINGS")) {
                PermissionHandler.requestPermission(
                        getContext(),
                        "android.permission.WRITE_SETTINGS",
                        "设置音量失败！请在【设置-应用-VIPER HiFi-修改系统设置】开启修改系统设置权限。",
                        new Runnable() {

                            @Override
                            public void run() {
                                KGPermission.with(getContext()).runtime()
                                        .setting().start();
                            }
                        },
                        new Runnable() {

                            @Override
                            public void run() {

                            }
                        }
                );
            } else {
                throw sec;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.volumn_window_volume_onekeyincrease_disable) {
            if (DisplayUtils.isEarphoneMode(activity)) {
                ToastUtils.showToast(getContext(), false, "耳机模式无法使用一键强音");
            } else if (!DisplayUtils.isVolumeMax(activity)) {
                ToastUtils.showToast(getContext(), false, "音量未满无法使用一键强音");
            }
        } else if (id == R.id.volumn_window_volume_onekeyincrease) {
            resetDismissTimer();
            if (!DisplayUtils.isEarphoneMode(activity)) {
                if (DisplayUtils.isVolumeMax(getContext())) {
                    if (!AudioPlaybackUtils.isOneKeyBoostEnabled()) {
                        if (SettingPreferences.getInstance().isShowOnekeyIncreaseVolumnDialog()) {
                            // The confirm dialog is created once and reused. Its dismiss listener
                            // re-reads the boost state, because the user's choice is known only
                            // after the dialog closes.
                            if (confirmDialog == null) {
                                confirmDialog = new OneKeyBoostDialog(activity);
                                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface arg0) {
                                        setOneKeyChecked(AudioPlaybackUtils.isOneKeyBoostEnabled());
                                    }
                                });
                            }
                            confirmDialog.show();
                        } else {
                            AudioPlaybackUtils.setOneKeyBoost(activity, true, false);
                        }
                        // When the dialog has just been shown, this runs before the user answers,
                        // so the icon shows the state as it was; the dismiss listener corrects it
                        // later.
                        setOneKeyChecked(AudioPlaybackUtils.isOneKeyBoostEnabled());
                    } else {
                        setOneKeyChecked(false);
                        AudioPlaybackUtils.setOneKeyBoost(activity, false, false);
                    }
                }
            }
        }
    }

    /**
     * Syncs before showing so the bar opens at the current system volume; the dismiss timer starts
     * only once the window is shown.
     */
    @Override
    public void showAsDropDown(View parent, int xoff, int yoff) {
        syncVolumeWithSystem();
        super.showAsDropDown(parent, xoff, yoff);
        resetDismissTimer();
        refreshOneKeyState(false);
    }

    private SeekBar.OnSeekBarChangeListener seekListener =
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                    tracking = false;
                    // The final drag position is applied once, as a user change, and a drag trace
                    // event is queued through BackgroundServiceUtil.
                    onSeekProgressChanged(arg0.getProgress(), true);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(
                            getContext(), EasyTraceIds.VOLUME_SEEK_DRAG).setSource("播放页"));
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                    tracking = true;
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int arg1,
                                              boolean arg2) {
                    if (tracking) {
                        pendingProgress = arg1;
                    } else {
                        onSeekProgressChanged(arg1, arg2);
                    }
                }
            };
    /**
     * 定时关闭音量条窗口
     */
    private Handler dismissHandler = new Handler() {

        // Message code 1 is the auto-dismiss posted by resetDismissTimer. Exceptions from dismiss
        // are swallowed, so a timer that fires late does not crash. The Handler binds to the
        // looper of the thread that builds this window.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try{
                    dismiss();
                } catch (Exception e){

                }
            }
        }

    };

    /**
     * Removes any pending dismiss before posting a new one, so each interaction pushes the
     * dismissal to 3000 ms after the latest event.
     */
    private void resetDismissTimer() {
        dismissHandler.removeMessages(1);
        dismissHandler.sendEmptyMessageDelayed(1, 3000);
    }

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 2) == 1) {
                        if (AudioPlaybackUtils.isOneKeyBoostEnabled()) {
                            AudioPlaybackUtils.setOneKeyBoost(activity, false, true);
                        }
                        refreshOneKeyState(false);
                    } else if (intent.getIntExtra("state", 2) == 0) {
                        refreshOneKeyState(false);
                    }
                }
            }
        }
    };

    /**
     * Action items and the lifecycle hooks below are left empty.
     */
    @Override
    protected void showActionItems(ArrayList<ActionItem> actions) {

    }

    protected void onInit() {

    }

    protected void onShow() {

    }

    protected void onRelease() {

    }

    protected void onDestroy() {

    }
}

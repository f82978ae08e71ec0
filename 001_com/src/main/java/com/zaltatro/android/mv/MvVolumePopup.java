/*
 * Shows a vertical seek bar that tracks and sets the music stream volume. When created, syncVolume
 * loads the stream's maximum and current level into the bar before the change listener is
 * attached. Dragging the bar or pressing a volume key changes its progress, and onProgressChanged
 * passes the value to AudioPlaybackUtils.setVolume and restarts a 5 second dismiss timer. show
 * starts a 2 second timer, and autoDismiss decides whether a timer message actually closes the
 * popup.
 */
package com.zaltatro.android.mv;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.widget.NewVertivalSeekBar;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

/**
 * MV弹出控制音量
 */
public class MvVolumePopup implements SeekBar.OnSeekBarChangeListener { // 音量调节

    private LayoutInflater inflater;
    private NewVertivalSeekBar seekBar;
    private PopupWindow popupWindow;

    private AudioManager audioManager;
    /**
     * maxVolume is read once in syncVolume; currentVolume is read again from AudioManager before
     * each key step.
     */
    private int maxVolume, currentVolume;

    private Context context;
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * Overwritten by every show call; when false the timer message still arrives but is ignored.
     */
    private boolean autoDismiss = true; // 是否自动消失，默认为true

    public MvVolumePopup(Context context, PopupWindow.OnDismissListener dismissListener) {
        this.context = context;
        this.dismissListener = dismissListener;
        initViews();
        if (DebugLog.enabled) {
            DebugLog.info("BLUE", "MVVolPopwindow create");
        }
    }

    private void initViews() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popVolumeView = inflater.inflate(R.layout.mv_vol_popwindow, null);

        seekBar = (NewVertivalSeekBar) popVolumeView.findViewById(R.id.mv_vol_seek_bar);
        // Syncing before the listener is attached keeps the first setProgress from calling
        // setVolume or starting the timer.
        syncVolume();
        seekBar.setOnSeekBarChangeListener(this);

        View popupLayout = popVolumeView.findViewById(R.id.mv_vol_pop_layout);
        popupLayout.setFocusable(true);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(popVolumeView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background is set because on older Android versions a PopupWindow only closes on
            // an outside touch or back key when it has one.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Touches that the seek bar does not take close the popup and are consumed.
            popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popupWindow.dismiss();
                    return true;
                }
            });
            popupWindow.setOnDismissListener(dismissListener);
            // Volume up and down key presses move the bar one step and are consumed; other keys
            // and key releases fall through.
            popupLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_VOLUME_UP:
                                volumeUp();
                                return true;
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                volumeDown();
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Gets AudioManager lazily. For example, maximum 15 and current 7 give a bar with max 15,
     * secondary progress full and progress 7.
     */
    private void syncVolume() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        seekBar.setMax(maxVolume);
        seekBar.setSecondaryProgress(maxVolume);
        seekBar.setProgress(currentVolume);
        seekBar.refreshDisplay();
    }

    private void refreshSeekBar() {
        if (seekBar != null && audioManager != null) {
            seekBar.refreshDisplay();
        }
    }

    /**
     * Reads the real stream level and sets the bar one step higher only if it stays within
     * maxVolume, so at 15 of 15 nothing happens; setProgress then applies the volume through
     * onProgressChanged.
     */
    public void volumeUp() {
        if (seekBar == null) {
            return;
        }
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume + 1 <= maxVolume) {
            seekBar.setProgress(currentVolume + 1);
            return;
        }
    }

    /**
     * Same as volumeUp in the other direction, stopping at 0.
     */
    public void volumeDown() {
        if (seekBar == null) {
            return;
        }
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume - 1 >= 0) {
            seekBar.setProgress(currentVolume - 1);
            return;
        }
    }

    /**
     * Runs for both user and programmatic changes, since fromUser is not checked; each change
     * restarts the 5 second timer.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dismissHandler.removeMessages(3841);
        dismissHandler.sendEmptyMessageDelayed(3841, 5000);

        AudioPlaybackUtils.setVolume(progress);
        refreshSeekBar();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 隐藏菜单
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 显示菜单
     */
    public void show(Context context, View parent, int x, int y, boolean autoDismiss) {
        popupWindow.showAsDropDown(parent, x, y);
        this.autoDismiss = autoDismiss;
        dismissHandler.removeMessages(3841);
        dismissHandler.sendEmptyMessageDelayed(3841, 2000);
    }

    /**
     * Built with the no-argument constructor, so timer messages run on the constructing thread's
     * looper.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3841 && autoDismiss) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }
    };

    /**
     * Returns the bar's progress, not a fresh reading from AudioManager.
     */
    public int getVolume() {
        if (seekBar != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    public int getMaxVolume() {
        if (seekBar != null) {
            return seekBar.getMax();
        }
        return 0;
    }
}

/*
 * Shows a pop-up counting down the seconds until a scheduled sleep action, either stopping
 * playback or exiting the app. It closes itself when the count runs out or a local close broadcast
 * arrives. The starting millisecond value comes from BackgroundServiceUtil, and both the message
 * and the negative-button text depend on getDownloadCount being 0 or 1. A Handler posts message 1
 * once a second; each tick subtracts 1000 ms and redraws. dismiss cancels pending ticks and
 * unregisters the receiver.
 */
package com.zaltatro.android.app.sleepcountdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.viper.R;

public class SleepCountdownDialog extends PopDialog {
    private long remainingMillis = 0L;
    private final int alarmType = 1;
    private TextView messageView = null;
    private View contentView = null;
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Example: starting at 2500 ms the text shows 2, then 1 at 1500 ms. At 500 ms the
            // dialog dismisses, and updateCountdown(0) calls dismiss again without posting another
            // tick.
            if (message.what == 1) {
                remainingMillis = remainingMillis - 1000L;
                if (remainingMillis < 1000) {
                    dismiss();
                }
                updateCountdown(remainingMillis / 1000L);
            }
        }
    };
    private Context hostContext;
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (KGIntent.closeSleepModeDialogAction.equals(action)) {
                dismiss();
            }
        }
    };

    public SleepCountdownDialog(Context context) {
        super(context);
        this.hostContext = context;
        this.initCountdown();
    }

    private void initCountdown() {
        this.messageView = (TextView) this.findViewById(R.id.content_txt);
        this.remainingMillis = BackgroundServiceUtil.getDownloadedBytes();
        // Falls back to getTotalBytes only when the first value is zero and isLoggedIn is true;
        // otherwise a zero start makes updateCountdown dismiss right away.
        if (remainingMillis == 0 && BackgroundServiceUtil.isLoggedIn()) {
            this.remainingMillis = BackgroundServiceUtil.getTotalBytes();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(KGIntent.closeSleepModeDialogAction);
        BroadcastUtils.registerLocal(closeReceiver, filter);
        updateCountdown(remainingMillis / 1000L);
    }

    public void updateNegativeText() {
        int getDownloadCount = BackgroundServiceUtil.getDownloadCount();
        switch (getDownloadCount) {
            case 0:
                this.setNegativeText(this.hostContext.getResources().getString(R.string.music_alarm_dialog_to_stop));
                break;
            case 1:
                this.setNegativeText(this.hostContext.getResources().getString(R.string.music_alarm_dialog_to_exit));
                break;
            default:
        }
    }

    private void updateCountdown(long seconds) {
        // Each call removes any pending tick before posting a new one, so at most one tick is
        // queued however often this runs.
        if (seconds >= 1L) {
            String msg = "";
            int getDownloadCount = BackgroundServiceUtil.getDownloadCount();
            // Any count other than 0 or 1 leaves msg empty, so the text is cleared while the ticks
            // keep running.
            switch (getDownloadCount) {
                case 0:
                    msg = "您已设定定时停止功能，将于" + seconds + "秒后自动停止播放";
                    break;
                case 1:
                    msg = "您已设定定时关闭功能，将于" + seconds + "秒后自动退出VIPER HiFi";
                    break;
                default:
            }

            this.messageView.setText(msg);
            tickHandler.removeMessages(1);
            tickHandler.sendEmptyMessageDelayed(1, 1000L);
        } else {
            this.dismiss();
        }
    }

    @Override
    protected View createBodyView() {
        contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.setting_confirm_dialog_content_layout, null);
        return contentView;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Setting closeReceiver to null means repeated dismiss calls, such as the two in the final
        // tick, unregister it only once.
        if (this.closeReceiver != null) {
            BroadcastUtils.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        tickHandler.removeMessages(1);

        super.dismiss();
    }

    @Override
    protected void initLayout() {
        BackgroundServiceUtil.stopAutoDownload();
        this.dismiss();
    }

    @Override
    protected void onNegativeButtonClick() {
        // The stored play time is reset before the broadcast goes out; the dismiss that follows
        // also stops the countdown ticks.
        BackgroundServiceUtil.setLastPlayTime(0L);
        Intent intent = new Intent("com.zaltatro.viper.action.sleep.alarm.timer").putExtra("alarm_time", 0).putExtra("from_dialog", true);
        BroadcastUtils.send(intent);
        this.dismiss();
    }
}

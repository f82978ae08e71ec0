/*
 * A settings screen for headphone break-in playback. In onCreate it registers for events and reads
 * the saved rest-interval flag and the alarm position and remaining seconds. In onActivityCreated
 * it sets the title and binds the views from those values. Toggling the switch saves the flag and
 * broadcasts it as a SyncFlag. The alarm row opens a BreakInAlarmConfigDialog, and the sync row
 * posts SyncOptions. Later SyncStamp events refresh the alarm label on the main thread.
 */
package com.zaltatro.hw.app.breakin;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.breakin.model.SyncFlag;
import com.zaltatro.hw.app.breakin.model.SyncOptions;
import com.zaltatro.hw.app.breakin.model.SyncStamp;
import com.zaltatro.hw.app.ui.dialog.BreakInAlarmConfigDialog;
import com.zaltatro.hw.app.ui.view.switchbutton.SwitchButton;
import com.zaltatro.hw.app.util.BreakInUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class BreakInSettingFragment extends DelegateFragment {
    private RelativeLayout alarmLayout;
    private RelativeLayout syncLayout;
    private SwitchButton intervalSwitch;
    private TextView intervalText;
    private TextView alarmText;
    /**
     * Mirrors the stored "stop during break-in" preference; the switch listener keeps it and the
     * preference in step.
     */
    private boolean breakInterval;
    /**
     * Holds the most recent alarm dialog so a second tap can dismiss a dialog that is still
     * showing before opening a new one.
     */
    private BreakInAlarmConfigDialog dialog;
    /**
     * Snapshot from LoginManager, read once in initStatus and used only for the first alarm label;
     * SyncStamp updates go straight to showAlarmText and do not change these fields.
     */
    private int selectPosition;
    private long remainSeconds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.break_in_setting_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initViews();
        BreakInUtils.reportEvent(EasyTraceEvent.EVENT_20152);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
        // Runs in onCreate, before onActivityCreated calls initViews, so the fields initViews
        // reads are already filled.
        initStatus();
    }

    private void initStatus() {
        breakInterval = CommonSettingPrefs.getInstance().isStopDuringBreakIn();
        selectPosition = LoginManager.getBreakInAlarmPosition();
        remainSeconds = LoginManager.getBreakInAlarmRemainSeconds();
        if (DebugLog.isDebug()) {
            // The log rereads LoginManager instead of the fields, so it shows the stored values at
            // that moment.
            DebugLog.log("BreakInSettingFragment", "initStatus mInterval:" + breakInterval +
                    " selectPosition:" + LoginManager.getBreakInAlarmPosition() + " remainSeconds:" + LoginManager.getBreakInAlarmRemainSeconds());
        }
    }

    private void initViews() {
        intervalText = (TextView) findViewById(R.id.break_in_interval_text);
        intervalSwitch = (SwitchButton) findViewById(R.id.break_in_interval_switch);
        alarmLayout = (RelativeLayout) findViewById(R.id.break_in_alarm_layout);
        syncLayout = (RelativeLayout) findViewById(R.id.break_in_sync_layout);
        alarmText = (TextView) findViewById(R.id.break_in_alarm_text);
        showAlarmText(selectPosition, remainSeconds);
        intervalText.setText(breakInterval ? "每煲机30分钟，休息60秒" : "不休息，持续煲机");
        // The initial state is applied before the listener is attached, so opening the screen does
        // not save the preference, post a SyncFlag or report an event.
        intervalSwitch.setChecked(breakInterval);
        intervalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                breakInterval = isChecked;
                CommonSettingPrefs.getInstance().setStopDuringBreakIn(breakInterval);
                intervalSwitch.setChecked(breakInterval);
                intervalText.setText(breakInterval ? "每煲机30分钟，休息60秒" : "不休息，持续煲机");
                if (DebugLog.isDebug()) {
                    DebugLog.log("BreakInSettingFragment", "IntervalSwitch mInterval:" + breakInterval);
                }
                // Broadcasts the new flag on the default EventBus so other subscribers can act on
                // it.
                EventBus.getDefault().post(new SyncFlag(breakInterval));
                // The event value is the on or off label matching the new state.
                BreakInUtils.reportEventWithValue(EasyTraceEvent.EVENT_20155, breakInterval ? "开启" : "关闭");
            }
        });
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An older dialog is dismissed only if it is still showing; otherwise its
                // reference is simply replaced.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new BreakInAlarmConfigDialog(BreakInSettingFragment.this);
                dialog.show();
                BreakInUtils.reportEvent(EasyTraceEvent.EVENT_20156);
            }
        });
        syncLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SyncOptions(false, true));
            }
        });
    }

    private void initTitle() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        getTitleDelegate().setTitle("高级设置");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    private void registerEventBus() {
        // Registration goes through EventBusKeys with the class loader and class name, while
        // unregisterEventBus calls EventBus.getDefault() directly.
        EventBusKeys.register(getContext().getClassLoader(), BreakInSettingFragment.class.getName(), this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Following the greenrobot EventBus naming convention, this is delivered on the main thread;
     * event.code is used as the alarm position and event.timestamp as the remaining seconds.
     */
    public void onEventMainThread(SyncStamp event) {
        showAlarmText(event.code, event.timestamp);
    }

    private void showAlarmText(int selectPosition, long remainSeconds) {
        if (DebugLog.isDebug()) {
            DebugLog.log("BreakInSettingFragment", "selectPosition:" + selectPosition + " remainSeconds:" + remainSeconds);
        }
        // Text is shown only for a non-negative position with time left; for example position 2
        // with 90 seconds shows formatChineseDuration(90), while position -1 or 0 seconds clears
        // the label.
        if (selectPosition >= 0 && remainSeconds > 0) {
            alarmText.setText(BreakInUtils.formatChineseDuration(remainSeconds));
        } else {
            alarmText.setText("");
        }
    }
}

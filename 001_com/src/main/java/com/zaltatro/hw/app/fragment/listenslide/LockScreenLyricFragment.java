/*
 * Settings screen with one switch that turns lyrics on the lock screen on or off. The switch
 * starts from the stored preference. Each change saves it, sends a broadcast so other components
 * can react, shows a toast and records a statistics event.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.view.switchbutton.SwitchButton;
import com.zaltatro.viper.R;

public class LockScreenLyricFragment extends KGSwipeBackActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viper_lock_screen_lyric_fragment);
        initTitleBar();
        getTitleDelegate().setTitle(R.string.advance_lockscreen_lrc);
        initViews();
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
    }

    private SwitchButton lyricSwitch;

    private void initViews() {
        lyricSwitch = (SwitchButton) findViewById(R.id.lockscreen_lyric_switch);
        // The stored value is applied before the listener is attached, so opening the screen does
        // not save, broadcast or toast.
        boolean lockScreen = AudioSettingsPreferences.getInstance().isLockScreen();
        lyricSwitch.setChecked(lockScreen);
        lyricSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the lock-screen switch id is handled; changes from any other button are ignored.
        switch (buttonView.getId()) {
            case R.id.lockscreen_lyric_switch:
                buttonView.setChecked(isChecked);
                // The preference is saved before the broadcast is sent, so anything reading it in
                // response sees the new value.
                AudioSettingsPreferences.getInstance().setLockScreen(isChecked);
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.lockscreenkey"));
                buttonView.setSelected(isChecked);
                if (isChecked) {
                    // The toast text follows the new state: the open message when checked, the
                    // close message otherwise.
                    ToastUtils.showShortRes(getActivity(), R.string.kg_slide_menu_toast_open_lockscreen_lrc);
                } else {
                    ToastUtils.showShortRes(getActivity(), R.string.kg_slide_menu_toast_close_lockscreen_lrc);
                }
                // Records an on or off statistics event matching the new state.
                if (isChecked) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCK_SCREEN_LYRIC_ON));
                } else {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCK_SCREEN_LYRIC_OFF));
                }
                break;
        }
    }
}

package com.zaltatro.hw.app.fragment.listenslide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.player.kugouplayer.UsbSoundCardController;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

/**
 * Exclusive USB output: turns USB output and the max-volume lock on or off, and leads to the
 * sample-rate limit, DSD output mode and USB feedback screens.
 */
public class ExclusiveUsbOutputActivity extends KGSwipeBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_usb_output);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle(R.string.hw_exclusive_usb_output);

        CheckBox usbOutput = (CheckBox) findViewById(R.id.cb_exclusive_usb_output);
        usbOutput.setChecked(AudioSettingsPreferences.getInstance().isUsbOut());
        usbOutput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AudioSettingsPreferences.getInstance().setUsbOut(isChecked);
                // As on a device attach: an attached USB audio device is opened once output is on.
                if (isChecked && UsbSoundCardController.getFirstUsbAudioDevice(ExclusiveUsbOutputActivity.this) != null) {
                    PlaybackServiceUtil.refreshUsb();
                }
            }
        });

        CheckBox lockMaxVolume = (CheckBox) findViewById(R.id.cb_usb_lock_max_volume);
        lockMaxVolume.setChecked(AudioSettingsPreferences.getInstance().isUsbAudioLockMaxVolume());
        lockMaxVolume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AudioSettingsPreferences.getInstance().setUsbAudioLockMaxVolume(isChecked);
            }
        });

        findViewById(R.id.tv_usb_limit_sample_rate).setOnClickListener(this);
        findViewById(R.id.tv_usb_dsd_output_mode).setOnClickListener(this);
        findViewById(R.id.tv_usb_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Class<?> target;
        if (id == R.id.tv_usb_limit_sample_rate) {
            target = UsbAudioLimitSampleRateActivity.class;
        } else if (id == R.id.tv_usb_dsd_output_mode) {
            target = DSDOutputModeActivity.class;
        } else {
            target = ExclusiveUsbFeedbackActivity.class;
        }
        Intent intent = new Intent(this, target);
        intent.putExtra("canSwipe", true);
        startActivity(intent);
    }
}

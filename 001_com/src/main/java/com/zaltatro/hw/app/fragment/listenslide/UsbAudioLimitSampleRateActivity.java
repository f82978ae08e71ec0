/*
 * Lets the user cap the sample rate of audio sent to a USB device, choosing one of eight rates
 * from 44100 to 384000 Hz behind an on/off switch. Both the switch state and the chosen rate are
 * stored in AudioSettingsPreferences, and the views reflect them. selectCurrentRate checks the
 * button for the stored rate. updateRateEnabled syncs the switch with the stored value and, while
 * the limit is on, enables the rates reported for a connected USB device. Switch changes and rate
 * choices write the preference and record statistics events.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * @Description:usb共享出音频限制采样率自定义
 */

public class UsbAudioLimitSampleRateActivity extends KGSwipeBackActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * One radio button per supported rate; the id-to-rate mapping appears both in
     * selectCurrentRate and in onCheckedChanged, and the two must stay in step when a rate is
     * added.
     */
    private RadioGroup rateGroup = null;
    private RadioButton rate44100Button = null;
    private RadioButton rate48000Button = null;
    private RadioButton rate88200Button = null;
    private RadioButton rate96000Button = null;

    private RadioButton rate176400Button = null;
    private RadioButton rate192000Button = null;
    private RadioButton rate352800Button = null;
    private RadioButton rate384000Button = null;
    /**
     * On/off switch for the limit; its value is stored in the USB audio limit switch preference.
     */
    private CompoundButton limitSwitch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_audio_limit_sample_rate);

        initTitleBar();
        initViews();

        getTitleDelegate().setTitle(R.string.hw_usb_set_limit_sample_rate);
    }

    private void initViews() {
        rateGroup = (RadioGroup) findViewById(R.id.rg_choose_limit_usb_sample_rate);
        rate44100Button = (RadioButton) findViewById(R.id.rd_sample_rate_44100);
        rate48000Button = (RadioButton) findViewById(R.id.rd_sample_rate_48000);
        rate88200Button = (RadioButton) findViewById(R.id.rd_sample_rate_88200);
        rate96000Button = (RadioButton) findViewById(R.id.rd_sample_rate_96000);
        rate176400Button = (RadioButton) findViewById(R.id.rd_sample_rate_176400);
        rate192000Button = (RadioButton) findViewById(R.id.rd_sample_rate_192000);
        rate352800Button = (RadioButton) findViewById(R.id.rd_sample_rate_352800);
        rate384000Button = (RadioButton) findViewById(R.id.rd_sample_rate_384000);

        limitSwitch = (CompoundButton) findViewById(R.id.cb_limit_sample_rate_switch);
        // All rates start disabled; updateRateEnabled enables the allowed ones once the switch
        // state is known.
        rate44100Button.setEnabled(false);
        rate48000Button.setEnabled(false);
        rate88200Button.setEnabled(false);
        rate96000Button.setEnabled(false);

        rate176400Button.setEnabled(false);
        rate192000Button.setEnabled(false);
        rate352800Button.setEnabled(false);
        rate384000Button.setEnabled(false);

        // Starts unchecked; updateRateEnabled later sets it from the stored value.
        limitSwitch.setChecked(false);
        // The stored rate is checked before the group listener is attached, so showing it does not
        // write it back or record an event.
        selectCurrentRate();

        rateGroup.setOnCheckedChangeListener(UsbAudioLimitSampleRateActivity.this);

        limitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Records the toggle with the new state as text and the currently stored rate,
                // before anything is saved.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceEvent.EVENT_20102)
                        .setSvar1(isChecked ? "开启" : "关闭").setSvar2(AudioSettingsPreferences.getInstance().getUsbAudioLimitSampleRate() + ""));
                // Saves only when the new state differs from the stored one.
                if (AudioSettingsPreferences.getInstance().isUsbAudioLimitSwitch() != isChecked) {
                    limitSwitch.setChecked(isChecked);
                    AudioSettingsPreferences.getInstance().setUsbAudioLimitSwitch(isChecked);
                }
                // After every toggle, re-evaluates which rates may be chosen and re-checks the
                // stored rate.
                updateRateEnabled();
                selectCurrentRate();
            }
        });
        // Sets the switch from the stored value and gives the rate buttons their first enabled
        // state.
        updateRateEnabled();
    }

    private void selectCurrentRate() {
        // Checks the button whose rate equals the stored value; a stored value that matches none
        // of the eight rates leaves the group unchanged.
        int currentRate = AudioSettingsPreferences.getInstance().getUsbAudioLimitSampleRate();
        if (currentRate == 44100) {
            rateGroup.check(R.id.rd_sample_rate_44100);
        } else if (currentRate == 48000) {
            rateGroup.check(R.id.rd_sample_rate_48000);
        } else if (currentRate == 88200) {
            rateGroup.check(R.id.rd_sample_rate_88200);
        } else if (currentRate == 96000) {
            rateGroup.check(R.id.rd_sample_rate_96000);
        } else if (currentRate == 176400) {
            rateGroup.check(R.id.rd_sample_rate_176400);
        } else if (currentRate == 192000) {
            rateGroup.check(R.id.rd_sample_rate_192000);
        } else if (currentRate == 352800) {
            rateGroup.check(R.id.rd_sample_rate_352800);
        } else if (currentRate == 384000) {
            rateGroup.check(R.id.rd_sample_rate_384000);
        }
    }

    //更新采样率是否可选
    private void updateRateEnabled() {
        // The stored preference decides, not the widget; the switch is only set when the two
        // differ.
        boolean isChecked = AudioSettingsPreferences.getInstance().isUsbAudioLimitSwitch();
        if (isChecked != limitSwitch.isChecked()) {
            limitSwitch.setChecked(isChecked);
        }
        // With the limit off, every rate button is disabled and nothing more is done.
        if (!isChecked) {
            rate44100Button.setEnabled(false);
            rate48000Button.setEnabled(false);
            rate88200Button.setEnabled(false);
            rate96000Button.setEnabled(false);
            rate176400Button.setEnabled(false);
            rate192000Button.setEnabled(false);
            rate352800Button.setEnabled(false);
            rate384000Button.setEnabled(false);
            return;
        }
        // With the limit on, a rate is enabled only if a USB device is connected and its reported
        // list contains that rate; e.g. a list of 44100 and 48000 enables those two. This branch
        // only enables buttons, so rates missing from the list keep whatever enabled state they
        // already had.
        if (PlaybackServiceUtil.isUsbConnected()) {
            List<Integer> rateList = PlaybackServiceUtil.getUsbPositions();
            if (rateList != null && rateList.size() > 0) {
                if (rateList.contains(44100)) {
                    rate44100Button.setEnabled(true);
                }
                if (rateList.contains(48000)) {
                    rate48000Button.setEnabled(true);
                }
                if (rateList.contains(88200)) {
                    rate88200Button.setEnabled(true);
                }
                if (rateList.contains(96000)) {
                    rate96000Button.setEnabled(true);
                }
                if (rateList.contains(176400)) {
                    rate176400Button.setEnabled(true);
                }
                if (rateList.contains(192000)) {
                    rate192000Button.setEnabled(true);
                }
                if (rateList.contains(352800)) {
                    rate352800Button.setEnabled(true);
                }
                if (rateList.contains(384000)) {
                    rate384000Button.setEnabled(true);
                }
            }
        }
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The chosen button id is mapped to its rate in hertz, e.g. the 88200 button stores 88200;
        // the starting value read here is kept only for an id that matches no case.
        int index = AudioSettingsPreferences.getInstance().getDsdOutputMode();
        switch (checkedId) {
            case R.id.rd_sample_rate_176400:
                index = 176400;
                break;
            case R.id.rd_sample_rate_192000:
                index = 192000;
                break;
            case R.id.rd_sample_rate_352800:
                index = 352800;
                break;
            case R.id.rd_sample_rate_384000:
                index = 384000;
                break;
            case R.id.rd_sample_rate_44100:
                index = 44100;
                break;
            case R.id.rd_sample_rate_48000:
                index = 48000;
                break;
            case R.id.rd_sample_rate_88200:
                index = 88200;
                break;
            case R.id.rd_sample_rate_96000:
                index = 96000;
                break;
        }

        // Saves the rate, then records an event that marks the limit as on together with the rate
        // just saved.
        AudioSettingsPreferences.getInstance().setUsbAudioLimitSampleRate(index);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceEvent.EVENT_20102)
                .setSvar1("开启").setSvar2(AudioSettingsPreferences.getInstance().getUsbAudioLimitSampleRate() + ""));
    }
}

/*
 * Lets the user choose how DSD audio is output (PCM, DoP or native), stored as 1, 2 or 3 in
 * AudioSettingsPreferences. The saved mode is shown as the checked radio button. Picking another
 * mode saves it, returns RESULT_OK to the caller and closes the screen.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.viper.R;

/**
 * DSD Output Mode Activity
 */
public class DSDOutputModeActivity extends KGSwipeBackActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * These values are written to and read from AudioSettingsPreferences, and the three radio ids
     * map one to one onto them.
     */
    public static final int DSD_MODE_PCM = 0x01;
    public static final int DSD_MODE_DoP = 0x02;
    public static final int DSD_MODE_Native = 0x03;

    private RadioGroup modeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsdoutput_mode);
        initTitleBar();
        initModeSelection();
        getTitleDelegate().setTitle(R.string.hw_dsd_out);
    }

    private void initModeSelection() {
        modeGroup = (RadioGroup) findViewById(R.id.rg_dsd_output_mode);
        int mode = AudioSettingsPreferences.getInstance().getDsdOutputMode();
        switch (mode) {
            case DSD_MODE_DoP:
                modeGroup.check(R.id.rd_mode_dop);
                break;
            case DSD_MODE_Native:
                modeGroup.check(R.id.rd_mode_native);
                break;
            case DSD_MODE_PCM:
                modeGroup.check(R.id.rd_mode_pcm);
                break;
            // Any stored value outside 1 to 3 is shown as PCM, but nothing is written back until
            // the user picks a mode.
            default:
                //设置PCM模式为默认值
                modeGroup.check(R.id.rd_mode_pcm);
                break;
        }

        // The listener is attached only after the initial check, because RadioGroup.check fires
        // it, which would save the mode and finish the screen right away.
        modeGroup.setOnCheckedChangeListener(this);
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setMenuVisible(false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Starts from the saved mode, so an unknown checked id saves the current value unchanged.
        int dsdMode = AudioSettingsPreferences.getInstance().getDsdOutputMode();
        switch(checkedId) {
            case R.id.rd_mode_dop:
                dsdMode = DSD_MODE_DoP;
                break;
            case R.id.rd_mode_native:
                dsdMode = DSD_MODE_Native;
                break;
            case R.id.rd_mode_pcm:
                dsdMode = DSD_MODE_PCM;
                break;
            default:
                break;
        }

        AudioSettingsPreferences.getInstance().setDsdOutputMode(dsdMode);
        setResult(RESULT_OK);
        finish();
    }
}

package com.zaltatro.android.netmusic.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.android.netmusic.radio.runner.AbstractRunningRadioFragment;
import com.zaltatro.android.netmusic.radio.runner.RunnerRunningFragment2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.viper.R;

/**
 * The running radio's start page: shows the tempo the radio will match (the last one used on a
 * run), lets the user pick an outdoor or indoor run, and starts the run page with both. The run
 * page comes back here when a run is stopped before it counts.
 */
public class RunningRadioMainFragment extends AbstractRunningRadioFragment implements View.OnClickListener {

    private static final String KEY_OUTSIDE = "running_radio_outside";

    private RadioGroup modeGroup;
    private TextView bpmView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_running_radio_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("跑步电台");
        bpmView = (TextView) view.findViewById(R.id.running_radio_bpm);
        modeGroup = (RadioGroup) view.findViewById(R.id.running_radio_mode);
        boolean outside = savedInstanceState == null
                || savedInstanceState.getBoolean(KEY_OUTSIDE, true);
        modeGroup.check(outside ? R.id.running_radio_mode_outside : R.id.running_radio_mode_inside);
        view.findViewById(R.id.running_radio_start).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The run page saves the tempo it ends with, so it is read again on each return.
        bpmView.setText(String.valueOf(CommonSettingPrefs.getInstance().getRunUsedBpm()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (modeGroup != null) {
            outState.putBoolean(KEY_OUTSIDE, isOutside());
        }
    }

    private boolean isOutside() {
        return modeGroup.getCheckedRadioButtonId() != R.id.running_radio_mode_inside;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.running_radio_start) {
            Bundle args = new Bundle();
            args.putInt("currentBpm", CommonSettingPrefs.getInstance().getRunUsedBpm());
            args.putBoolean("isOutside", isOutside());
            args.putString("key_identifier", getSourcePath());
            replaceFragment(RunnerRunningFragment2.class, args);
        }
    }
}

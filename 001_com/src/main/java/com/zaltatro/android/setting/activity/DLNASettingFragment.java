/*
 * Shows one checkbox for the DLNA feature, backed by the isDlnaFunctionNew preference. Changing it
 * stores the new value and broadcasts the "com.zaltatro.android.dlnafunctionchange" action.
 * Tapping the surrounding row toggles the box, so it goes through the same listener.
 */
package com.zaltatro.android.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.viper.R;

public class DLNASettingFragment extends KGSwipeBackActivity {

    private CheckBox dlnaCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_dlna_fragment);
        initTitleBar();
        initCheckBox();
    }

    private void initTitleBar() {
        enableTitleDelegate();
        getTitleDelegate().setMenuVisible(false);
        initDelegates();
        getTitleDelegate().setTitle("DLNA功能");
    }

    private void initCheckBox() {
        dlnaCheckBox = (CheckBox) findViewById(R.id.dlna_checkbox);
        final boolean isDLNAEnable = AudioSettingsPreferences.getInstance().isDlnaFunctionNew();

        // The starting state is set before the listener is attached, so opening the screen neither
        // writes the preference nor sends the broadcast.
        dlnaCheckBox.setChecked(isDLNAEnable);
        dlnaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AudioSettingsPreferences.getInstance().setDlnaFunctionNew(isChecked);
                com.zaltatro.common.broadcast.BroadcastUtils.send(new Intent("com.zaltatro.android.dlnafunctionchange"));
            }
        });

        findViewById(R.id.dlna_setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlnaCheckBox.setChecked(!dlnaCheckBox.isChecked());
            }
        });
    }
}

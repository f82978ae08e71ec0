/*
 * Screen with a single switch for the DLNA feature. It shows the value stored in
 * AudioSettingsPreferences. Each change saves the new value and sends the dlnafunctionchange
 * broadcast so other parts can react, and it logs a trace only when the feature is turned on.
 * Tapping anywhere on the setting row flips the check box, which runs the same listener.
 */
package com.zaltatro.android.dlna1.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class DLNASettingActivity extends DelegateActivity {
    private CheckBox dlnaCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlna_setting_activity);
        enableTitleDelegate();
        getTitleDelegate().setMenuVisible(false);
        initDelegates();
        getTitleDelegate().setTitle("DLNA\u529F\u80FD");
        dlnaCheckBox = findViewById(R.id.dlna_checkbox);
        boolean dlnaFunctionNew = AudioSettingsPreferences.getInstance().isDlnaFunctionNew();
        // The saved value is set before the listener is attached, so loading it neither saves it
        // again nor sends a broadcast.
        dlnaCheckBox.setChecked(dlnaFunctionNew);
        dlnaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AudioSettingsPreferences.getInstance().setDlnaFunctionNew(isChecked);
                BroadcastUtils.send(new Intent("com.zaltatro.android.dlnafunctionchange"));
                if (isChecked) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(DLNASettingActivity.this, EasyTraceIds.dlnaFunctionOpen));
                }
            }
        });
        findViewById(R.id.dlna_setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the box this way fires the change listener, so saving, broadcasting and
                // tracing happen exactly as for a direct tap on the box.
                dlnaCheckBox.setChecked(!dlnaCheckBox.isChecked());
            }
        });
    }
}

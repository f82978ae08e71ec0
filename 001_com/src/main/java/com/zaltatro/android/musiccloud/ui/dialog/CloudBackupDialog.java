/*
 * Bottom dialog for cloud backup options. Its switch shows and stores the only-over-Wi-Fi auto
 * upload setting in AudioSettingsPreferences. Tapping the auto backup row closes the dialog and
 * opens MusicCloudBackupSettingFragment through the host fragment. The body layout is added in the
 * constructor before initViews runs, so the findViewById lookups there can find its views.
 */
package com.zaltatro.android.musiccloud.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccloud.ui.MusicCloudBackupSettingFragment;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.hw.app.ui.view.switchbutton.SwitchButton;
import com.zaltatro.viper.R;

public class CloudBackupDialog extends BottomDialog implements CompoundButton.OnCheckedChangeListener {
    SwitchButton wifiSwitch;
    View autoBackupView;
    private DelegateFragment fragment;

    /**
     * The first argument is the host fragment used for navigation, and the second is the Android
     * context the dialog is built on.
     */
    public CloudBackupDialog(DelegateFragment context, Context delegate) {
        super(delegate);
        this.fragment = context;
        setTitleVisible(false);
        hideNegativeButton();
        addBodyViews(new View[]{getLayoutInflater().inflate(R.layout.kg_music_cloud_backup_dialog, null)});
        initViews();
    }

    private void initViews() {
        wifiSwitch=findViewById(R.id.only_wifi_auto_upload);
        // The switch is set from the stored preference before its listener is attached, so this
        // first setChecked does not write the preference back.
        wifiSwitch.setChecked(AudioSettingsPreferences.getInstance().isAutoUploadOnlyWifi());
        wifiSwitch.setOnCheckedChangeListener(this);
        autoBackupView=findViewById(R.id.auto_backup_setting_view);
        autoBackupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the fragment is started, so it does not stay over
                // the new page.
                dismiss();
                fragment.startFragment(MusicCloudBackupSettingFragment.class, null);

            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.only_wifi_auto_upload) {
            buttonView.setChecked(isChecked);
            AudioSettingsPreferences.getInstance().setAutoUploadOnlyWifi(isChecked);
        }
    }
}

/*
 * Bottom dialog that guides the user to music cloud backup. A close icon dismisses it, and a
 * settings button opens MusicCloudBackupSettingFragment through the host fragment. Each show
 * records, on a background thread, two values in CloudLostPrefs: false under
 * key_show_musiccloud_guide_dialog and the current time under
 * key_show_musiccloud_guide_dialog_time.
 */
package com.zaltatro.android.musiccloud.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccloud.ui.MusicCloudBackupSettingFragment;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.mymusic.CloudLostPrefs;
import com.zaltatro.viper.R;

public class MusicCloudGuideDialog extends BottomDialog {
    private ImageView closeView;
    private LayoutInflater inflater;
    private View contentView;
    private ImageView videoView;
    private Button settingButton;
    private DelegateFragment fragment;

    public MusicCloudGuideDialog(DelegateFragment  fragment,Context context) {
        super(context);
        this.fragment=fragment;
        initViews(context);
    }

    private void initViews(Context context) {
        setTitleVisible(false);
        hideNegativeButton();
        inflater=LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.musiccloud_guide_content_dialog, null, false);
        closeView=contentView.findViewById(R.id.iv_close);
        addBodyView(contentView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        videoView=contentView.findViewById(R.id.iv_video);
        settingButton=contentView.findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is left open here; only the close icon dismisses it.
                fragment.startFragment(MusicCloudBackupSettingFragment.class, null);
            }
        });
    }

    @Override
    protected void setBackgroundImage(Drawable drawable) {
        super.setBackgroundImage(getContext().getResources().getDrawable(R.drawable.transparent));
    }

    @Override
    public void show() {
        super.show();
        // The preference writes are scheduled only after super.show() returns and run off the main
        // thread. If show throws, the stored flag and time stay as they were.
        ThreadUtil2.runInBackground(new Runnable() {
            @Override
            public void run() {
                CloudLostPrefs.getInstance().putBoolean("key_show_musiccloud_guide_dialog", false);
                CloudLostPrefs.getInstance().putLong("key_show_musiccloud_guide_dialog_time",
                        System.currentTimeMillis());
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

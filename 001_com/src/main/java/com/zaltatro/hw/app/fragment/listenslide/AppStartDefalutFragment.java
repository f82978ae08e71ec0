/*
 * Lets the user pick which of two start-up choices the app opens with, stored as an int in
 * SettingPreferences: 0 for the hifi row and 1 for the "my" row. onCreate builds the title bar,
 * then initViews reads the saved value and draws it through updateSelection. Each click on a row
 * writes the new value, redraws the rows and tells the user that a restart is needed for the
 * change to take effect.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

/**
 * 设置app启动默认类型
 */
public class AppStartDefalutFragment extends KGSwipeBackActivity implements View.OnClickListener {
    private TextView hifiText;
    private TextView myText;
    private View hifiLayout;
    private View myLayout;
    private ImageView hifiImage;
    private ImageView myImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viper_app_start_default_fragment);
        initTitleBar();
        getTitleDelegate().setTitle(R.string.hw_app_start_default);

        initViews();

    }

    /**
     * The title delegate is enabled and initialized here before its buttons are hidden, and
     * onCreate sets the title only after this has run.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setMenuVisible(false);
    }

    private void initViews() {
        myLayout = findViewById(R.id.viper_app_start_my_layout);
        myLayout.setOnClickListener(this);
        hifiLayout = findViewById(R.id.viper_app_start_hifi_layout);
        hifiLayout.setOnClickListener(this);
        hifiImage = (ImageView) findViewById(R.id.viper_app_start_hifi_image);
        myImage = (ImageView) findViewById(R.id.viper_app_start_my_image);
        hifiText = (TextView) findViewById(R.id.viper_app_start_hifi_text);
        myText = (TextView) findViewById(R.id.viper_app_start_my_text);
        int type = SettingPreferences.getInstance().getAppStartDefault();
        updateSelection(type);
    }

    /**
     * Marks the row that matches type with its check image and selected text state; any value
     * other than 0 or 1 leaves both rows unmarked.
     */
    private void updateSelection(int type) {
        hifiImage.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        myImage.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        hifiText.setSelected(type == 0);
        myText.setSelected(type == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viper_app_start_hifi_layout:
                // Writes only when the choice changes, so tapping the row that is already selected
                // neither saves again nor shows the toast.
                if (SettingPreferences.getInstance().getAppStartDefault() != 0) {
                    SettingPreferences.getInstance().setAppStartDefault(0);
                    updateSelection(0);
                    ToastUtils.show(this, "设置成功，重启APP生效");
                }
                break;
            case R.id.viper_app_start_my_layout:
                if (SettingPreferences.getInstance().getAppStartDefault() != 1) {
                    SettingPreferences.getInstance().setAppStartDefault(1);
                    updateSelection(1);
                    ToastUtils.show(this, "设置成功，重启APP生效");
                }
                break;
        }
    }
}

/*
 * Settings screen whose switch is bound to the offline-mode preference. Toggling it stores the
 * value, releases network services, sets whether downloads may use the network, shows a toast and
 * records an on or off statistics event.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.view.switchbutton.SwitchButton;
import com.zaltatro.viper.R;

public class OnlyWifiNetworkFragment extends KGSwipeBackActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.only_wifi_network_fragment);
        initTitleBar();
        getTitleDelegate().setTitle(R.string.navigation_online_mode);
        initViews();
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
    }

    private SwitchButton wifiSwitch;

    private void initViews() {
        wifiSwitch = (SwitchButton) findViewById(R.id.only_wifi_network_switch);
        // The switch shows the stored offline-mode value and is set before the listener is
        // attached, so opening the screen changes nothing.
        wifiSwitch.setChecked(AudioSettingsPreferences.getInstance().isOfflineMode());
        wifiSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the switch's own id is acted on; other ids fall through with no effect.
        switch (buttonView.getId()) {
            case R.id.only_wifi_network_switch:
                AudioSettingsPreferences.getInstance().setOfflineMode(isChecked);
                // Runs after the new preference is stored; the download layer's network flag is
                // then set from the connection state that NetworkUtils reports for this activity.
                NetworkUtils.releaseServices();
                DownloadFacade.setNetworkEnabled(NetworkUtils.isConnected(getActivity()));
                if (isChecked) {
                    // The toast text follows the new state: the open message when checked, the
                    // close message otherwise.
                    ToastUtils.show(getActivity(), R.string.kg_slide_menu_toast_open_only_wifi);
                } else {
                    ToastUtils.show(getActivity(), R.string.kg_slide_menu_toast_close_only_wifi);
                }
                // The statistics id follows the new state: the on id when checked, the off id
                // otherwise.
                if (isChecked) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.ONLY_WIFI_ON));
                } else {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.ONLY_WIFI_OFF));
                }
                break;
        }
    }
}

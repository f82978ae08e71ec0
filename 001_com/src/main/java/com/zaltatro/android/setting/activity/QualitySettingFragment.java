/*
 * Shows the online playback quality choices for mobile networks and for WiFi, keeps one check mark
 * per group in step with the codes stored in SettingPreferences, and writes the user's picks back.
 * onCreate builds the views, fills the hint texts for the two higher tiers from QualityPrivilege
 * config values and registers a local broadcast receiver, which onDestroy unregisters. In onClick
 * the lower tiers are written to preferences and redrawn at once. The two higher tiers are passed
 * to PlaybackServiceUtil.switchOnlineQuality and are redrawn only when the success broadcast makes
 * refreshQualityState re-read both stored codes.
 */
package com.zaltatro.android.setting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

/**
 * Each row is a layout with an icon and a title. Only the layouts take clicks, and the icon
 * visibility plus the title's selected state mark the chosen row. The mobile group has four rows
 * and the WiFi group has three, with no smooth option.
 */
public class QualitySettingFragment extends KGSwipeBackActivity implements View.OnClickListener {

    /**
     * The check icons: exactly one per group is VISIBLE and the rest are GONE after any update
     * call.
     */
    private ImageView icon2gSmooth, icon2gStandard, icon2gHigh, icon2gSuper;
    private ImageView iconWifiStandard, iconWifiHigh, iconWifiSuper;
    /**
     * The desc2g* and descWifi* fields hold the hint texts under the high and super rows. They are
     * filled once by showQualityTips and are not changed by clicks.
     */
    private TextView text2gSmooth, text2gStandard, text2gHigh, desc2gHigh, text2gSuper, desc2gSuper;
    private View layout2gSmooth, layout2gStandard, layout2gHigh, layout2gSuper;
    private View layoutWifiStandard, layoutWifiHigh, layoutWifiSuper;
    private TextView textWifiStandard, textWifiHigh, descWifiHigh, textWifiSuper, descWifiSuper;
    /**
     * Holds the elapsedRealtime of the last accepted click, in milliseconds. It starts at 0 so the
     * first click passes the debounce check in onClick.
     */
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.setting_quality_activity);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("在线播放音质");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        // initViews has to run before showQualityTips, because that method writes into the desc
        // views that initViews looks up.
        initViews();
        showQualityTips();
        // The receiver redraws the rows after a higher-tier switch succeeds. Without it, taps on
        // the high or super rows would never move the check mark while this screen is open.
        registerQualityReceiver();
    }

    private void initViews() {
        // 2G/3G/4G image icons
        icon2gSmooth = (ImageView) findViewById(R.id.quality_2g_smooth_image);
        icon2gStandard = (ImageView) findViewById(R.id.quality_2g_standard_image);
        icon2gHigh = (ImageView) findViewById(R.id.quality_2g_high_image);
        icon2gSuper = (ImageView) findViewById(R.id.quality_2g_super_image);
        // WiFi image icons
        iconWifiStandard = (ImageView) findViewById(R.id.quality_wifi_standard_image);
        iconWifiHigh = (ImageView) findViewById(R.id.quality_wifi_high_image);
        iconWifiSuper = (ImageView) findViewById(R.id.quality_wifi_super_image);
        // 2G/3G/4G layouts
        layout2gSmooth = findViewById(R.id.quality_2g_smooth_layout);
        layout2gStandard = findViewById(R.id.quality_2g_standard_layout);
        layout2gHigh = findViewById(R.id.quality_2g_high_layout);
        layout2gSuper = findViewById(R.id.quality_2g_super_layout);
        // 2G/3G/4G texts
        text2gSmooth = (TextView) findViewById(R.id.quality_2g_smooth_text);
        text2gStandard = (TextView) findViewById(R.id.quality_2g_standard_text);
        text2gHigh = (TextView) findViewById(R.id.quality_2g_high_text);
        desc2gHigh = (TextView) findViewById(R.id.quality_2g_high_desc);
        text2gSuper = (TextView) findViewById(R.id.quality_2g_super_text);
        desc2gSuper = (TextView) findViewById(R.id.quality_2g_super_desc);
        // WiFi layouts
        layoutWifiStandard = findViewById(R.id.quality_wifi_standard_layout);
        layoutWifiHigh = findViewById(R.id.quality_wifi_high_layout);
        layoutWifiSuper = findViewById(R.id.quality_wifi_super_layout);
        // WiFi texts
        textWifiStandard = (TextView) findViewById(R.id.quality_wifi_standard_text);
        textWifiHigh = (TextView) findViewById(R.id.quality_wifi_high_text);
        descWifiHigh = (TextView) findViewById(R.id.quality_wifi_high_desc);
        textWifiSuper = (TextView) findViewById(R.id.quality_wifi_super_text);
        descWifiSuper = (TextView) findViewById(R.id.quality_wifi_super_desc);
        // Click listeners
        layout2gSmooth.setOnClickListener(this);
        layout2gStandard.setOnClickListener(this);
        layout2gHigh.setOnClickListener(this);
        layout2gSuper.setOnClickListener(this);
        layoutWifiStandard.setOnClickListener(this);
        layoutWifiHigh.setOnClickListener(this);
        layoutWifiSuper.setOnClickListener(this);
        // Sync selection state
        refreshQualityState();
    }

    /**
     * Maps the stored codes onto rows, and the mapping is shifted by one name. For mobile,
     * QUALITY_SUPER selects the super row, QUALITY_HIGHEST the high row, QUALITY_HIGH the standard
     * row, and any other code (including QUALITY_LOW written by the smooth row) the smooth row.
     * For WiFi, QUALITY_HIGHEST selects high, QUALITY_SUPER selects super, and anything else
     * selects standard.
     */
    private void refreshQualityState() {
        int mobileQuality = SettingPreferences.getInstance().getPlay2gQuality();
        int wifiQuality = SettingPreferences.getInstance().getPlayWifiQuality();

        // 2G/3G/4G selection
        if (mobileQuality == AudioQuality.QUALITY_SUPER.getCode()) {
            updateMobileQualityViews(true, false, false, false);
        } else if (mobileQuality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            updateMobileQualityViews(false, true, false, false);
        } else if (mobileQuality == AudioQuality.QUALITY_HIGH.getCode()) {
            updateMobileQualityViews(false, false, true, false);
        } else {
            updateMobileQualityViews(false, false, false, true);
        }

        // WiFi selection
        if (wifiQuality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            updateWifiQualityViews(false, true, false);
        } else if (wifiQuality == AudioQuality.QUALITY_SUPER.getCode()) {
            updateWifiQualityViews(true, false, false);
        } else {
            // WiFi has no smooth row, so an unmatched code falls back to standard.
            updateWifiQualityViews(false, false, true);
        }
    }

    /**
     * Updates the selection state of the 2G/3G/4G quality options:
     * the check icon and the selected state of the title.
     */
    private void updateMobileQualityViews(
            boolean showSuper, boolean showHigh, boolean showStandard, boolean showSmooth) {
        // Icons
        icon2gSuper.setVisibility(showSuper ? View.VISIBLE : View.GONE);
        icon2gHigh.setVisibility(showHigh ? View.VISIBLE : View.GONE);
        icon2gStandard.setVisibility(showStandard ? View.VISIBLE : View.GONE);
        icon2gSmooth.setVisibility(showSmooth ? View.VISIBLE : View.GONE);
        // Titles
        text2gSuper.setSelected(showSuper);
        text2gHigh.setSelected(showHigh);
        text2gStandard.setSelected(showStandard);
        text2gSmooth.setSelected(showSmooth);
    }

    /**
     * Updates the selection state of the WiFi quality options:
     * the check icon and the selected state of the title.
     */
    private void updateWifiQualityViews(
            boolean showSuper, boolean showHigh, boolean showStandard) {
        // Icons
        iconWifiSuper.setVisibility(showSuper ? View.VISIBLE : View.GONE);
        iconWifiHigh.setVisibility(showHigh ? View.VISIBLE : View.GONE);
        iconWifiStandard.setVisibility(showStandard ? View.VISIBLE : View.GONE);
        // Titles
        textWifiSuper.setSelected(showSuper);
        textWifiHigh.setSelected(showHigh);
        textWifiStandard.setSelected(showStandard);
    }

    /**
     * Picks one hint string per tier from its config value: 0 gives the music-package text, 2
     * gives the svip text, and any other value, such as 1 or -1, gives the login text. For
     * example, highestConfig 2 with losslessConfig 5 shows the svip hint under the high rows and
     * the login hint under the super rows.
     */
    private void showQualityTips() {
        int highestConfig = QualityPrivilege.getPlayHqPayConfig();
        int losslessConfig = QualityPrivilege.getPlayLosslessPayConfig();
        int highestTip, losslessTip;
        if (highestConfig == 0) {
            highestTip = R.string.kg_highest_quality_tips_for_musicpackage;
        } else if (highestConfig == 2) {
            highestTip = R.string.kg_highest_quality_tips_for_svip;
        } else {
            highestTip = R.string.kg_highest_quality_tips_for_login;
        }

        if (losslessConfig == 0) {
            losslessTip = R.string.kg_lossless_quality_tips_for_musicpackage;
        } else if (losslessConfig == 2) {
            losslessTip = R.string.kg_lossless_quality_tips_for_svip;
        } else {
            losslessTip = R.string.kg_lossless_quality_tips_for_login;
        }

        // Each tip is shared by the mobile and WiFi rows of the same tier, so both groups always
        // show the same hint.
        desc2gHigh.setText(highestTip);
        descWifiHigh.setText(highestTip);

        desc2gSuper.setText(losslessTip);
        descWifiSuper.setText(losslessTip);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no broadcast can call
        // refreshQualityState on views that are being torn down.
        unregisterQualityReceiver();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        // Taps are debounced: a click less than 200 ms after the last accepted one is dropped. For
        // example, with accepted clicks at 5000 and a tap at 5150, the gap is 150 and the tap is
        // ignored. A tap at 5210 passes, because ignored taps do not move lastClickTime.
        long curTime = SystemClock.elapsedRealtime();
        if (curTime - lastClickTime < 200) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (vId == R.id.quality_2g_smooth_layout) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_2G_QUALITY_SMOOTH));
            // The smooth row stores QUALITY_LOW. refreshQualityState has no branch for that code
            // and reaches the smooth row only through its else branch.
            SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_LOW.getCode());
            // Only mobile picks are flagged as a manual switch; the WiFi standard row sets no such
            // flag.
            SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
            updateMobileQualityViews(false, false, false, true);

        } else if (vId == R.id.quality_2g_standard_layout) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_2G_QUALITY_STANDARD));
            // The standard row stores QUALITY_HIGH, which refreshQualityState maps back to the
            // standard row.
            SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_HIGH.getCode());
            SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
            updateMobileQualityViews(false, false, true, false);

        } else if (vId == R.id.quality_2g_high_layout) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_2G_QUALITY_HIGH));
            // The first argument is 0 for the mobile group and 1 for WiFi. No view is updated
            // here, so the check mark stays on the old row until qualityReceiver sees the success
            // action.
            PlaybackServiceUtil.switchOnlineQuality(0,
                    AudioQuality.QUALITY_HIGHEST.getCode(), getMusicFeesDelegate());

        } else if (vId == R.id.quality_2g_super_layout) {
            // Unlike the other branches, this one builds the trace task with the context field
            // rather than getActivity().
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.CLICK_2G_QUALITY_SUPER));
            PlaybackServiceUtil.switchOnlineQuality(0,
                    AudioQuality.QUALITY_SUPER.getCode(), getMusicFeesDelegate());

        } else if (vId == R.id.quality_wifi_standard_layout) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_WIFI_QUALITY_STANDARD));
            // Stores QUALITY_HIGH as the WiFi code, which refreshQualityState reads back as the
            // standard row.
            SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_HIGH.getCode());
            updateWifiQualityViews(false, false, true);

        } else if (vId == R.id.quality_wifi_high_layout) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_WIFI_QUALITY_HIGH));
            PlaybackServiceUtil.switchOnlineQuality(1,
                    AudioQuality.QUALITY_HIGHEST.getCode(), getMusicFeesDelegate());

        } else if (vId == R.id.quality_wifi_super_layout) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.CLICK_WIFI_QUALITY_SUPER));
            PlaybackServiceUtil.switchOnlineQuality(1,
                    AudioQuality.QUALITY_SUPER.getCode(), getMusicFeesDelegate());
        }
    }

    /**
     * Both of these methods return a fixed false and keep no state.
     */
    public boolean hasPlayingBar() {
        return false;
    }

    public boolean hasMenu() {
        return false;
    }

    private void registerQualityReceiver() {
        IntentFilter iF = new IntentFilter();
        // This action string must match the one tested in onReceive character for character, or
        // refreshQualityState never runs.
        iF.addAction("com.zaltatro.viper.action.online_listen_quality_set_sucess");
        BroadcastUtils.registerLocal(qualityReceiver, iF);
    }

    private void unregisterQualityReceiver() {
        BroadcastUtils.unregisterReceiver(qualityReceiver);
    }

    /**
     * The receiver is created when the instance is constructed, so it already exists when onCreate
     * registers it and when onDestroy unregisters it.
     */
    private BroadcastReceiver qualityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.action.online_listen_quality_set_sucess".equals(action)) {
                // Re-reads both stored codes instead of trusting the clicked row. The check marks
                // therefore show only what was actually saved.
                refreshQualityState();
            }
        }
    };
}

/*
 * Lets the user pick an online playback quality for two network groups: a mobile group, whose
 * fields say "2g" and whose fallback-option rows say "4g", and a Wi‑Fi group. Each group also has
 * a set of fallback play options. refreshQualitySettings reads four values from
 * SettingPreferences, turns each into one-hot flags and passes them to four update methods. Those
 * methods toggle check-mark images, the selected state of the labels and which option rows are
 * visible. onClick writes the new value to SettingPreferences and then calls the same update
 * methods directly instead of re-reading. The showWifiSection and show4gSection flags are shared
 * between onClick and the update methods, so onClick sets them before it calls an update. The
 * local broadcast receiver is registered in onCreate and removed in onDestroy; while it is
 * registered, a matching broadcast triggers a full refresh.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import com.zaltatro.common.utils.DisplayUtils;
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
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.dialog.QualityDialogHelper;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

/**
 * Settings screen for online playback quality, with one group for mobile data (fields named "2g",
 * option rows named "4g") and one for Wi‑Fi. Each group has four quality rows and a section of
 * fallback play options. Every tap writes straight to SettingPreferences.
 */
public class ViperQualitySettingFragment extends KGSwipeBackActivity implements View.OnClickListener {
    /**
     * Created in onCreate and cleared in onDestroy; showQualityLimitDialog dereferences it, so a
     * dialog can only be shown between those two calls.
     */
    private QualityDialogHelper qualityDialogHelper = null;
    /**
     * Read only by update2gQualityViews, where it decides whether the Wi‑Fi option container
     * shows; refresh resets it to true and every mobile-quality tap sets it to false.
     */
    private boolean showWifiSection = true;
    /**
     * Read only by updateWifiQualityViews, where it decides whether the mobile option container
     * shows; refresh resets it to true and every Wi‑Fi quality tap sets it to false.
     */
    private boolean show4gSection = true;

    /**
     * Check-mark images; after an update, only the image of the chosen row in each group is
     * VISIBLE and the rest are GONE.
     */
    private ImageView quality2gLqImage;
    private ImageView quality2gCdImage;
    private ImageView quality2gHiResImage;
    private ImageView quality2gDsdImage;
    private ImageView qualityWifiLqImage;
    private ImageView qualityWifiCdImage;
    private ImageView qualityWifiHiResImage;
    private ImageView qualityWifiDsdImage;
    private ImageView playLowQualityImage;
    private ImageView autoNextMusicImage;
    private ImageView playLosslessMusicImage;
    private ImageView play4gLowQualityImage;
    private ImageView auto4gNextMusicImage;
    private ImageView play4gLosslessMusicImage;

    /**
     * Row labels; their selected state mirrors the matching check mark, and the update methods
     * also rewrite the text of the option-row labels.
     */
    private TextView quality2gLqText;
    private TextView quality2gCdText;
    private TextView quality2gHiResText;
    private TextView quality2gDsdText;
    private TextView qualityWifiLqText;
    private TextView qualityWifiCdText;
    private TextView qualityWifiHiResText;
    private TextView qualityWifiDsdText;
    private TextView playLowQualityText;
    private TextView autoNextMusicText;
    private TextView playLosslessMusicText;
    private TextView play4gLowQualityText;
    private TextView auto4gNextMusicText;
    private TextView play4gLosslessMusicText;

    /**
     * Clickable rows; each registers this activity as its listener, and onClick tells them apart
     * by view id.
     */
    private View quality2gLqLayout;
    private View quality2gCdLayout;
    private View quality2gHiResLayout;
    private View quality2gDsdLayout;
    private View qualityWifiLqLayout;
    private View qualityWifiCdLayout;
    private View qualityWifiHiResLayout;
    private View qualityWifiDsdLayout;
    private View playLowQualityLayout;
    private View autoNextMusicLayout;
    private View playLosslessMusicLayout;
    private View play4gLowQualityLayout;
    private View auto4gNextMusicLayout;
    private View play4gLosslessMusicLayout;

    /**
     * Containers of the Wi‑Fi and mobile fallback-option sections; the update methods show or hide
     * them as a whole.
     */
    private View playQualityWifiLayout;
    private View playQuality4gLayout;

    /**
     * elapsedRealtime of the last accepted click in milliseconds, used by the 200 ms debounce in
     * onClick; it starts at 0, so the first click passes.
     */
    private long lastClickTime = 0L;
    /**
     * Re-reads every stored setting when the quality-set action arrives, so a change saved
     * elsewhere shows here while the screen is open.
     */
    private BroadcastReceiver qualitySetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.viper.action.online_listen_quality_set_sucess"
                    .equals(intent.getAction())) {
                refreshQualitySettings();
            }
        }
    };

    /**
     * Order matters: setContentView must run before initViews looks up views, the dialog helper
     * must exist before any click can show a dialog, and enableTitleDelegate and initDelegates run
     * before getTitleDelegate is used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viper_setting_quality_activity);
        qualityDialogHelper = new QualityDialogHelper(context);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("在线播放音质");
        // The title bar's listen button opens the test page and passes a fixed source label with
        // it.
        getTitleDelegate().setQualityListenButton(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViperUtils.openHifiTestPage(getActivity(), "侧边栏在线音质");
            }
        });
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);

        // initViews ends with a refresh, so the stored values are on screen before the receiver is
        // registered.
        initViews();
        registerQualityReceiver();
    }

    /**
     * Looks up every view, wires the clickable rows and then refreshes. All lookups must finish
     * before the refresh, because the update methods dereference each field. An id missing from
     * the layout makes findViewById return null, which then throws when the listener is set.
     */
    private void initViews() {
        quality2gLqImage = (ImageView) findViewById(R.id.viper_quality_2g_lq_image);
        quality2gCdImage = (ImageView) findViewById(R.id.viper_quality_2g_cd_image);
        quality2gHiResImage = (ImageView) findViewById(R.id.viper_quality_2g_hires_image);
        quality2gDsdImage = (ImageView) findViewById(R.id.viper_quality_2g_dsd_image);

        qualityWifiLqImage = (ImageView) findViewById(R.id.viper_quality_wifi_lq_image);
        qualityWifiCdImage = (ImageView) findViewById(R.id.viper_quality_wifi_cd_image);
        qualityWifiHiResImage = (ImageView) findViewById(R.id.viper_quality_wifi_hires_image);
        qualityWifiDsdImage = (ImageView) findViewById(R.id.viper_quality_wifi_dsd_image);

        quality2gLqLayout = findViewById(R.id.viper_quality_2g_lq_layout);
        quality2gCdLayout = findViewById(R.id.viper_quality_2g_cd_layout);
        quality2gHiResLayout = findViewById(R.id.viper_quality_2g_hires_layout);
        quality2gDsdLayout = findViewById(R.id.viper_quality_2g_dsd_layout);
        quality2gLqText = (TextView) findViewById(R.id.viper_quality_2g_lq_text);
        quality2gCdText = (TextView) findViewById(R.id.viper_quality_2g_cd_text);
        quality2gHiResText = (TextView) findViewById(R.id.viper_quality_2g_hires_text);
        quality2gDsdText = (TextView) findViewById(R.id.viper_quality_2g_dsd_text);

        qualityWifiLqLayout = findViewById(R.id.viper_quality_wifi_lq_layout);
        qualityWifiCdLayout = findViewById(R.id.viper_quality_wifi_cd_layout);
        qualityWifiHiResLayout = findViewById(R.id.viper_quality_wifi_hires_layout);
        qualityWifiDsdLayout = findViewById(R.id.viper_quality_wifi_dsd_layout);
        qualityWifiLqText = (TextView) findViewById(R.id.viper_quality_wifi_lq_text);
        qualityWifiCdText = (TextView) findViewById(R.id.viper_quality_wifi_cd_text);
        qualityWifiHiResText = (TextView) findViewById(R.id.viper_quality_wifi_hires_text);
        qualityWifiDsdText = (TextView) findViewById(R.id.viper_quality_wifi_dsd_text);

        playQualityWifiLayout = findViewById(R.id.play_quality_wifi_layout);
        playQuality4gLayout = findViewById(R.id.play_quality_4g_layout);
        playLowQualityLayout = findViewById(R.id.viper_play_low_quality_layout);
        autoNextMusicLayout = findViewById(R.id.viper_auto_next_music_layout);
        playLosslessMusicLayout = findViewById(R.id.viper_play_lossless_music_layout);
        play4gLowQualityLayout = findViewById(R.id.viper_4g_play_low_quality_layout);
        auto4gNextMusicLayout = findViewById(R.id.viper_4g_auto_next_music_layout);
        play4gLosslessMusicLayout = findViewById(R.id.viper_4g_play_lossless_music_layout);

        playLowQualityImage = (ImageView) findViewById(R.id.viper_play_low_quality_image);
        autoNextMusicImage = (ImageView) findViewById(R.id.viper_auto_next_music_image);
        playLosslessMusicImage = (ImageView) findViewById(R.id.viper_play_lossless_music_image);
        play4gLowQualityImage = (ImageView) findViewById(R.id.viper_4g_play_low_quality_image);
        auto4gNextMusicImage = (ImageView) findViewById(R.id.viper_4g_auto_next_music_image);
        play4gLosslessMusicImage = (ImageView) findViewById(R.id.viper_4g_play_lossless_music_image);

        playLowQualityText = (TextView) findViewById(R.id.viper_play_low_quality_text);
        autoNextMusicText = (TextView) findViewById(R.id.viper_auto_next_music_text);
        playLosslessMusicText = (TextView) findViewById(R.id.viper_play_lossless_music_text);
        play4gLowQualityText = (TextView) findViewById(R.id.viper_4g_play_low_quality_text);
        auto4gNextMusicText = (TextView) findViewById(R.id.viper_4g_auto_next_music_text);
        play4gLosslessMusicText = (TextView) findViewById(R.id.viper_4g_play_lossless_music_text);

        quality2gLqLayout.setOnClickListener(this);
        quality2gCdLayout.setOnClickListener(this);
        quality2gHiResLayout.setOnClickListener(this);
        quality2gDsdLayout.setOnClickListener(this);

        qualityWifiLqLayout.setOnClickListener(this);
        qualityWifiCdLayout.setOnClickListener(this);
        qualityWifiHiResLayout.setOnClickListener(this);
        qualityWifiDsdLayout.setOnClickListener(this);

        playLowQualityLayout.setOnClickListener(this);
        autoNextMusicLayout.setOnClickListener(this);
        playLosslessMusicLayout.setOnClickListener(this);
        play4gLowQualityLayout.setOnClickListener(this);
        auto4gNextMusicLayout.setOnClickListener(this);
        play4gLosslessMusicLayout.setOnClickListener(this);
        // Runs last because it touches nearly every field assigned above.
        refreshQualitySettings();
    }

    /**
     * Resets both section flags to true, so at first each option container's visibility follows
     * only the other group's rule. Example: a stored mobile quality equal to the SUPER code calls
     * update2gQualityViews(false, false, true, false), which shows the CD check mark, the mobile
     * option container, the low-quality row and the auto-next row, and hides the lossless row.
     */
    private void refreshQualitySettings() {
        showWifiSection = true;
        show4gSection = true;

        int quality2g = SettingPreferences.getInstance().getPlay2gQuality();
        int qualityWifi = SettingPreferences.getInstance().getPlayWifiQuality();
        int playWifi = SettingPreferences.getInstance().getPlaySongQualityOption();
        int play4g = SettingPreferences.getInstance().getPlaySongQualityOption4g();

        DebugLog.log("ViperQualitySettingFragment", "quality2g:" + quality2g + " qualityWifi" + ":" + qualityWifi);

        // Any code other than DSD, HI_RES or SUPER lands in the LQ row, including the
        // QUALITY_HIGHEST code that the LQ taps store and any unknown value.
        if (quality2g == AudioQuality.QUALITY_DSD.getCode()) {
            update2gQualityViews(true, false, false, false);
        } else if (quality2g == AudioQuality.QUALITY_HI_RES.getCode()) {
            update2gQualityViews(false, true, false, false);
        } else if (quality2g == AudioQuality.QUALITY_SUPER.getCode()) {
            update2gQualityViews(false, false, true, false);
        } else {
            update2gQualityViews(false, false, false, true);
        }

        // The Wi‑Fi quality uses the same mapping, again with LQ as the fallback for any other
        // code.
        if (qualityWifi == AudioQuality.QUALITY_DSD.getCode()) {
            updateWifiQualityViews(true, false, false, false);
        } else if (qualityWifi == AudioQuality.QUALITY_HI_RES.getCode()) {
            updateWifiQualityViews(false, true, false, false);
        } else if (qualityWifi == AudioQuality.QUALITY_SUPER.getCode()) {
            updateWifiQualityViews(false, false, true, false);
        } else {
            updateWifiQualityViews(false, false, false, true);
        }

        // Any option code other than low quality or next song, including the lossless code, checks
        // the third row.
        if (playWifi == PlayQuality.PLAY_LOW_QUALITY.getCode()) {
            updateWifiPlayOptionViews(true, false, false);
        } else if (playWifi == PlayQuality.PLAY_NEXT_SONG.getCode()) {
            updateWifiPlayOptionViews(false, true, false);
        } else {
            updateWifiPlayOptionViews(false, false, true);
        }

        // The mobile fallback option uses the same three-way mapping, read from its own
        // preference.
        if (play4g == PlayQuality.PLAY_LOW_QUALITY.getCode()) {
            update4gPlayOptionViews(true, false, false);
        } else if (play4g == PlayQuality.PLAY_NEXT_SONG.getCode()) {
            update4gPlayOptionViews(false, true, false);
        } else {
            update4gPlayOptionViews(false, false, true);
        }
    }

    /**
     * Arguments are in the order dsd, hires, cd, lq, and callers pass exactly one true. LQ hides
     * the whole mobile option container and its low-quality row. The auto-next row shows for CD,
     * Hi‑Res or DSD, and the lossless row only for Hi‑Res or DSD. Example: hires=true shows all
     * three option rows.
     */
    private void update2gQualityViews(boolean dsd, boolean hires, boolean cd, boolean lq) {
        quality2gDsdImage.setVisibility(dsd ? View.VISIBLE : View.GONE);
        quality2gHiResImage.setVisibility(hires ? View.VISIBLE : View.GONE);
        quality2gCdImage.setVisibility(cd ? View.VISIBLE : View.GONE);
        quality2gLqImage.setVisibility(lq ? View.VISIBLE : View.GONE);
        quality2gDsdText.setSelected(dsd);
        quality2gHiResText.setSelected(hires);
        quality2gCdText.setSelected(cd);
        quality2gLqText.setSelected(lq);

        // The Wi‑Fi option container follows the shared flag, not the Wi‑Fi quality. After a
        // mobile tap it stays hidden until the next refresh or Wi‑Fi tap.
        playQualityWifiLayout.setVisibility(showWifiSection ? View.VISIBLE : View.GONE);
        playQuality4gLayout.setVisibility(lq ? View.GONE : View.VISIBLE);
        play4gLowQualityLayout.setVisibility(lq ? View.GONE : View.VISIBLE);
        auto4gNextMusicLayout.setVisibility(cd || hires || dsd ? View.VISIBLE : View.GONE);
        play4gLosslessMusicLayout.setVisibility(hires || dsd ? View.VISIBLE : View.GONE);
        play4gLowQualityText.setText("允许播放" + StringUtils.getQualityName(AudioQuality.QUALITY_LOW.getCode()) + "歌曲");
        // The auto-next label depends on the chosen quality: CD gets the skip-low, play-SUPER
        // wording, Hi‑Res gets the Hi‑Res wording, and any other case gets the DSD wording. With
        // LQ the row is hidden anyway.
        auto4gNextMusicText.setText(cd ? "跳过" + StringUtils.getQualityName(AudioQuality.QUALITY_LOW.getCode(), true) + "，只播放" + StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode()) : hires ? "只播放" + StringUtils.getQualityName(AudioQuality.QUALITY_HI_RES.getCode()) + "的歌曲" : "只播放" + StringUtils.getQualityName(AudioQuality.QUALITY_DSD.getCode()) + "的歌曲");
        play4gLosslessMusicText.setText("允许播放" + StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode()) + "以上的歌曲");
    }

    /**
     * Mirror of update2gQualityViews for the Wi‑Fi group, with the same argument order and row
     * rules. Here the shared flag controls the mobile option container instead.
     */
    private void updateWifiQualityViews(boolean dsd, boolean hires, boolean cd, boolean lq) {
        qualityWifiDsdImage.setVisibility(dsd ? View.VISIBLE : View.GONE);
        qualityWifiHiResImage.setVisibility(hires ? View.VISIBLE : View.GONE);
        qualityWifiCdImage.setVisibility(cd ? View.VISIBLE : View.GONE);
        qualityWifiLqImage.setVisibility(lq ? View.VISIBLE : View.GONE);
        qualityWifiDsdText.setSelected(dsd);
        qualityWifiHiResText.setSelected(hires);
        qualityWifiCdText.setSelected(cd);
        qualityWifiLqText.setSelected(lq);

        // After a Wi‑Fi tap, show4gSection is false, so the mobile option container stays hidden
        // until a refresh or a mobile tap.
        playQuality4gLayout.setVisibility(show4gSection ? View.VISIBLE : View.GONE);
        playQualityWifiLayout.setVisibility(lq ? View.GONE : View.VISIBLE);
        playLowQualityLayout.setVisibility(lq ? View.GONE : View.VISIBLE);
        autoNextMusicLayout.setVisibility(cd || hires || dsd ? View.VISIBLE : View.GONE);
        playLosslessMusicLayout.setVisibility(hires || dsd ? View.VISIBLE : View.GONE);
        playLowQualityText.setText("允许播放" + StringUtils.getQualityName(AudioQuality.QUALITY_LOW.getCode()) + "歌曲");
        autoNextMusicText.setText(cd ? "跳过" + StringUtils.getQualityName(AudioQuality.QUALITY_LOW.getCode(), true) + "，只播放" + StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode()) : hires ? "只播放" + StringUtils.getQualityName(AudioQuality.QUALITY_HI_RES.getCode()) + "的歌曲" : "只播放" + StringUtils.getQualityName(AudioQuality.QUALITY_DSD.getCode()) + "的歌曲");
        playLosslessMusicText.setText("允许播放" + StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode()) + "以上的歌曲");
    }

    /**
     * Only moves the check mark and selected state among the three Wi‑Fi option rows; row
     * visibility is left to updateWifiQualityViews. The checked row can therefore be hidden, for
     * example low quality while LQ is chosen.
     */
    private void updateWifiPlayOptionViews(boolean low, boolean auto, boolean lossless) {
        playLowQualityImage.setVisibility(low ? View.VISIBLE : View.GONE);
        autoNextMusicImage.setVisibility(auto ? View.VISIBLE : View.GONE);
        playLosslessMusicImage.setVisibility(lossless ? View.VISIBLE : View.GONE);

        playLowQualityText.setSelected(low);
        autoNextMusicText.setSelected(auto);
        playLosslessMusicText.setSelected(lossless);
    }

    /**
     * Same as updateWifiPlayOptionViews, applied to the mobile option rows.
     */
    private void update4gPlayOptionViews(boolean low, boolean auto, boolean lossless) {
        play4gLowQualityImage.setVisibility(low ? View.VISIBLE : View.GONE);
        auto4gNextMusicImage.setVisibility(auto ? View.VISIBLE : View.GONE);
        play4gLosslessMusicImage.setVisibility(lossless ? View.VISIBLE : View.GONE);

        play4gLowQualityText.setSelected(low);
        auto4gNextMusicText.setSelected(auto);
        play4gLosslessMusicText.setSelected(lossless);
    }

    /**
     * Does not refresh, so the screen updates only through clicks and the broadcast receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters before super.onDestroy so no refresh can reach views during teardown, then drops
     * the dialog helper.
     */
    @Override
    public void onDestroy() {
        unregisterQualityReceiver();
        super.onDestroy();
        if (qualityDialogHelper != null) {
            qualityDialogHelper = null;
        }
    }

    /**
     * Dispatches a row tap. Quality rows may first reset the group's fallback option, then store
     * the quality and redraw. Option rows store only the option.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // ignore clicks that follow the previous one within 200 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 200L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // The LQ row has no network check, unlike the CD, Hi‑Res and DSD rows. It stores the
        // QUALITY_HIGHEST code, which refreshQualitySettings maps back to this row through its
        // else branch.
        if (viewId == R.id.viper_quality_2g_lq_layout) {
            show4gSection = true;
            showWifiSection = false;
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_2G_QUALITY_LQ));
            final int oldQuality2g = SettingPreferences.getInstance().getPlay2gQuality();
            // Moving to a different quality resets the mobile fallback option to low quality;
            // tapping the row that is already chosen keeps the option the user set.
            if (oldQuality2g != AudioQuality.QUALITY_HIGHEST.getCode()) {
                SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
                update4gPlayOptionViews(true, false, false);
            }
            SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_HIGHEST.getCode());
            // Marks the mobile quality as chosen by hand. The 2g branches do this and the Wi‑Fi
            // branches below do not.
            SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
            update2gQualityViews(false, false, false, true);
        } else if (viewId == R.id.viper_quality_2g_cd_layout) {
            // When no network is available, only the dialog shows: no preference is written and
            // the section flags keep their values.
            if(!DisplayUtils.isNetworkAvailable()) {
                showQualityLimitDialog();
            } else {
                show4gSection = true;
                showWifiSection = false;
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_2G_QUALITY_CD));
                final int oldQuality2g = SettingPreferences.getInstance().getPlay2gQuality();
                if (oldQuality2g != AudioQuality.QUALITY_SUPER.getCode()) {
                    SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
                    update4gPlayOptionViews(true, false, false);
                }
                SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_SUPER.getCode());
                SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
                update2gQualityViews(false, false, true, false);
            }
        } else if (viewId == R.id.viper_quality_2g_hires_layout) {
            if(!DisplayUtils.isNetworkAvailable()) {
                showQualityLimitDialog();
            } else {
                show4gSection = true;
                showWifiSection = false;
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_2G_QUALITY_HIRES));
                final int oldQuality2g = SettingPreferences.getInstance().getPlay2gQuality();
                if (oldQuality2g != AudioQuality.QUALITY_HI_RES.getCode()) {
                    SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
                    update4gPlayOptionViews(true, false, false);
                }
                SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_HI_RES.getCode());
                SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
                update2gQualityViews(false, true, false, false);
            }
        } else if (viewId == R.id.viper_quality_2g_dsd_layout) {
            if(!DisplayUtils.isNetworkAvailable()) {
                showQualityLimitDialog();
            } else {
                show4gSection = true;
                showWifiSection = false;
                // The DSD branches pass the context field to the trace task, while the other
                // branches pass getActivity().
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.CLICK_2G_QUALITY_DSD));
                final int oldQuality2g = SettingPreferences.getInstance().getPlay2gQuality();
                if (oldQuality2g != AudioQuality.QUALITY_DSD.getCode()) {
                    SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
                    update4gPlayOptionViews(true, false, false);
                }
                SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_DSD.getCode());
                SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
                update2gQualityViews(true, false, false, false);
            }
        } else if (viewId == R.id.viper_quality_wifi_lq_layout) {
            show4gSection = false;
            showWifiSection = true;
            // The LQ and CD Wi‑Fi rows log the same trace id, so this event does not tell them
            // apart.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_WIFI_QUALITY_LQ_CD));
            final int oldQualityWifi = SettingPreferences.getInstance().getPlayWifiQuality();
            if (oldQualityWifi != AudioQuality.QUALITY_HIGHEST.getCode()) {
                SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                updateWifiPlayOptionViews(true, false, false);
            }
            SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_HIGHEST.getCode());
            updateWifiQualityViews(false, false, false, true);
        } else if (viewId == R.id.viper_quality_wifi_cd_layout) {
            if(!DisplayUtils.isNetworkAvailable()) {
                showQualityLimitDialog();
            } else {
                show4gSection = false;
                showWifiSection = true;
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_WIFI_QUALITY_LQ_CD));
                final int oldQualityWifi = SettingPreferences.getInstance().getPlayWifiQuality();
                // Switching Wi‑Fi quality resets the Wi‑Fi fallback option to low quality and
                // redraws those rows before the quality itself is stored.
                if (oldQualityWifi != AudioQuality.QUALITY_SUPER.getCode()) {
                    SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                    updateWifiPlayOptionViews(true, false, false);
                }
                SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_SUPER.getCode());
                updateWifiQualityViews(false, false, true, false);
            }
        } else if (viewId == R.id.viper_quality_wifi_hires_layout) {
            if(!DisplayUtils.isNetworkAvailable()) {
                showQualityLimitDialog();
            } else {
                show4gSection = false;
                showWifiSection = true;
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_WIFI_QUALITY_HIRES));
                final int oldQualityWifi = SettingPreferences.getInstance().getPlayWifiQuality();
                if (oldQualityWifi != AudioQuality.QUALITY_HI_RES.getCode()) {
                    SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                    updateWifiPlayOptionViews(true, false, false);
                }
                SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_HI_RES.getCode());
                updateWifiQualityViews(false, true, false, false);
            }
        } else if (viewId == R.id.viper_quality_wifi_dsd_layout) {
            if(!DisplayUtils.isNetworkAvailable()) {
                showQualityLimitDialog();
            } else {
                show4gSection = false;
                showWifiSection = true;
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.CLICK_WIFI_QUALITY_DSD));
                final int oldQualityWifi = SettingPreferences.getInstance().getPlayWifiQuality();
                if (oldQualityWifi != AudioQuality.QUALITY_DSD.getCode()) {
                    SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                    updateWifiPlayOptionViews(true, false, false);
                }
                SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_DSD.getCode());
                updateWifiQualityViews(true, false, false, false);
            }
        } else if (viewId == R.id.viper_play_low_quality_layout) {
            SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
            updateWifiPlayOptionViews(true, false, false);
        } else if (viewId == R.id.viper_auto_next_music_layout) {
            if(!DisplayUtils.isNetworkAvailable()) {
                showQualityLimitDialog();
            } else {
                SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_NEXT_SONG.getCode());
                updateWifiPlayOptionViews(false, true, false);
            }
        } else if (viewId == R.id.viper_play_lossless_music_layout) {
            if(!DisplayUtils.isNetworkAvailable()) {
                showQualityLimitDialog();
            } else {
                SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOSSLESS_QUALITY.getCode());
                updateWifiPlayOptionViews(false, false, true);
            }
        } else if (viewId == R.id.viper_4g_play_low_quality_layout) {
            SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
            update4gPlayOptionViews(true, false, false);
        } else if (viewId == R.id.viper_4g_auto_next_music_layout) {
            if(!DisplayUtils.isNetworkAvailable()) {
                showQualityLimitDialog();
            } else {
                SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_NEXT_SONG.getCode());
                update4gPlayOptionViews(false, true, false);
            }
        } else if (viewId == R.id.viper_4g_play_lossless_music_layout) {
            if(!DisplayUtils.isNetworkAvailable()) {
                showQualityLimitDialog();
            } else {
                SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOSSLESS_QUALITY.getCode());
                update4gPlayOptionViews(false, false, true);
            }
        }
    }

    /**
     * Shows the helper's dialog with a title and message taken from string resources.
     */
    private void showQualityLimitDialog() {
        qualityDialogHelper.showDialog(getString(R.string.viper_quality_setting_dialog_title), getString(R.string.viper_quality_setting_dialog_message));
    }

    /**
     * The action added here must equal the string the receiver compares, or broadcasts would
     * arrive and be ignored.
     */
    private void registerQualityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.online_listen_quality_set_sucess");
        BroadcastUtils.registerLocal(qualitySetReceiver, filter);
    }

    /**
     * Paired with registerQualityReceiver; called from onDestroy.
     */
    private void unregisterQualityReceiver() {
        BroadcastUtils.unregisterReceiver(qualitySetReceiver);
    }

    /**
     * Fixed answers: this screen reports no playing bar and no menu.
     */
    public boolean hasPlayingBar() {
        return false;
    }
    public boolean hasMenu() {
        return false;
    }
}

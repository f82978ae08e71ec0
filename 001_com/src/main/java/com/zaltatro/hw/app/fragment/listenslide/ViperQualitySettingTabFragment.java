/*
 * Hosts the Viper quality settings screen as an activity: a quality chart on top and two swipe
 * tabs, Wi-Fi and mobile data, each a ViperQualitySubSettingFragment. The fragments get their own
 * pair of stores, so the two tabs read and write separate settings. onCreate must enable the swipe
 * delegate before the tab setup, because every tab step goes through getSwipeDelegate(). When the
 * screen is destroyed, a delayed task reads the stored quality options and each tab's current list
 * order and sends them in a qualitySettingClick trace.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.mymusic.widget.MineTabView;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.TabView;
import com.zaltatro.common.swipeTab.TabViewProvider;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.hw.app.fragment.listenslide.store.PlayStateStore;
import com.zaltatro.hw.app.fragment.listenslide.store.PlaylistStore;
import com.zaltatro.hw.app.fragment.listenslide.store.setting.AltSettingStateStore;
import com.zaltatro.hw.app.fragment.listenslide.store.setting.CachedPlaylistStore;
import com.zaltatro.hw.app.fragment.listenslide.store.setting.SavedPlaylistStore;
import com.zaltatro.hw.app.fragment.listenslide.view.AudioQualityChartView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 播放品质分类设置tab fragment
 */
public class ViperQualitySettingTabFragment extends KGSwipeBackActivity {

    /**
     * Indexed like the tags in initSubFragments: slot 0 is the Wi-Fi tab and slot 1 the mobile
     * tab. onDestroy reads them for the trace, and a null slot gives an empty string there.
     */
    private final ViperQualitySubSettingFragment[] subFragments = new ViperQualitySubSettingFragment[2];

    /**
     * Opens this screen from any Context, with the canSwipe extra set to false.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ViperQualitySettingTabFragment.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context that
        // is not an Activity, such as an application or service context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("canSwipe", false);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viper_setting_quality_tab_layout);
        TraceDispatcher.runTask(new ItemTask(getActivity(), ViperTraceCodes.qualitySettingExpose));

        // The listener's callbacks are all empty; only the delegate itself is needed, because
        // setupSwipeTabs later uses getSwipeDelegate().
        enableSwipeDelegate(new DelegateListener.OnDelegateListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onTabSelected(int position) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        initDelegates();

        initExtras();

        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 监测一下选择结果记录日志
        ThreadUtil2.schedule(new Runnable() {
            @Override
            public void run() {
                String wifiLabel = getWifiQualityLabel();
                String mobileLabel = getMobileQualityLabel();
                wifiLabel = TextUtil.isEmpty(wifiLabel) ? "" : (wifiLabel + "/");
                String qualities = wifiLabel + mobileLabel;
                List<AudioQuality> wifiQualities = subFragments[0] != null ? subFragments[0].getPlaylist() : null;
                List<AudioQuality> mobileQualities = subFragments[1] != null ? subFragments[1].getPlaylist() : null;
                TraceDispatcher.runTask(
                        new ItemTask(getApplication(), ViperTraceCodes.qualitySettingClick)
                                .setSvar1(joinQualitySizes(wifiQualities))
                                .setSvar2(joinQualitySizes(mobileQualities))
                                .setAbsSvar3(qualities)
                );
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns "WIFI+" plus the stored Wi-Fi quality name, but only when the Wi-Fi option code
     * equals PLAY_NEXT_SONG. Every other option gives "".
     */
    private String getWifiQualityLabel() {
        int option = com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().getPlaySongQualityOption();
        if (com.zaltatro.common.entity.PlayQuality.PLAY_NEXT_SONG.getCode() == option) {
            int playQuality = SettingPreferences.getInstance().getPlayWifiQuality();
            return "WIFI+" + StringUtils.getQualityName(playQuality);
        }
        return "";
    }

    /**
     * Mirrors getWifiQualityLabel for mobile data. It reads the 4G option and the quality from
     * getPlay2gQuality, and uses the prefix "流量+".
     */
    private String getMobileQualityLabel() {
        int option = com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().getPlaySongQualityOption4g();
        if (com.zaltatro.common.entity.PlayQuality.PLAY_NEXT_SONG.getCode() == option) {
            int playQuality = SettingPreferences.getInstance().getPlay2gQuality();
            return "流量+" + StringUtils.getQualityName(playQuality);
        }
        return "";
    }

    /**
     * Joins quality names with "/" and drops the trailing separator. A list of A and B gives
     * "A/B", while null or an empty list gives "".
     */
    private String joinQualitySizes(List<AudioQuality> qualities) {
        if (qualities == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int n = 0, size = qualities.size(); n < size; n++) {
            AudioQuality quality = qualities.get(n);
            sb.append(StringUtils.getQualityName(quality.getCode()));
            sb.append("/");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * The order matters: setupSwipeTabs needs the title bar and status bar views already set up.
     * The chart does not depend on the tabs.
     */
    private void initViews(Bundle savedInstanceState) {

        initQualityChart();

        initTitleBar();

        setupSwipeTabs(savedInstanceState);
    }

    /**
     * Builds seven bars from parallel arrays that must all have the same length and index order:
     * qualities for the labels, then levels, details, widths, heights and offsets. Item i of each
     * array describes the same bar, from DSD at index 0 down to QUALITY_HIGH / STANDARD at index
     * 6.
     */
    private void initQualityChart() {
        AudioQualityChartView chartView = findViewById(R.id.aqcv_quality);
        List<AudioQuality> qualities = new ArrayList<>();
        qualities.add(AudioQuality.QUALITY_DSD);
        qualities.add(AudioQuality.QUALITY_VIPER_MASTERTAPE);
        qualities.add(AudioQuality.QUALITY_VIPER_CLEAR);
        qualities.add(AudioQuality.QUALITY_HI_RES);
        qualities.add(AudioQuality.QUALITY_SUPER);
        qualities.add(AudioQuality.QUALITY_HIGHEST);
        qualities.add(AudioQuality.QUALITY_HIGH);
        AudioQualityChartView.QualityLevel[] qualityLevels = new AudioQualityChartView.QualityLevel[]{
                AudioQualityChartView.QualityLevel.DSD,
                AudioQualityChartView.QualityLevel.VIPER_MASTERTAPE,
                AudioQualityChartView.QualityLevel.VIPER_CLEAR,
                AudioQualityChartView.QualityLevel.HI_RES,
                AudioQualityChartView.QualityLevel.LOSSLESS,
                AudioQualityChartView.QualityLevel.HIGH,
                AudioQualityChartView.QualityLevel.STANDARD};
        // The labels come from the AudioQuality codes in qualities, matched by index to the
        // levels, so both lists must stay in step.
        String[] qualityLabels = new String[qualityLevels.length];
        for (int i = 0; i < qualityLabels.length; i++) {
            int code = qualities.get(i).getCode();
            qualityLabels[i] = StringUtils.getQualityName(code);
        }
        // Only the first three bars carry a detail line. The others pass "".
        String[] qualityDetails = new String[]{
                "2.8224MHz+/1bit",
                "192kHz/24bit",
                "96kHz/24bit",
                "",
                "",
                "",
                "",
        };
        // qualityLevelHeight is 0.785 / 4 = 0.19625 and levelHeight is a quarter of that,
        // 0.0490625. The top three bars get 4x, 3x and 2x the larger step (0.785, 0.58875,
        // 0.3925). The lower four get 4x down to 1x the smaller step (0.19625 down to 0.0490625),
        // so the fourth bar is one large step tall.
        float qualityLevelHeight = 0.785F / 4F;
        float levelHeight = qualityLevelHeight / 4;
        // The widths sum to 0.991.
        float[] widthPercents = new float[]{
                0.184F,
                0.184F,
                0.184F,
                0.121F,
                0.106F,
                0.106F,
                0.106F,
        };
        float[] heightPercents = new float[]{
                qualityLevelHeight * 4F,
                qualityLevelHeight * 3F,
                qualityLevelHeight * 2F,
                levelHeight * 4F,
                levelHeight * 3F,
                levelHeight * 2F,
                levelHeight * 1F,
        };
        // Every bar gets a (0, 0) offset.
        Pair<Float, Float>[] offsetPercents = new Pair[qualityLevels.length];
        for (int i = 0; i < offsetPercents.length; i++) {
            offsetPercents[i] = Pair.create(0F, 0F);
        }
        chartView.setAllHighLight(true);
        chartView.setData(qualityLevels, qualityLabels, qualityDetails, widthPercents, heightPercents, offsetPercents);
    }

    /**
     * Back closes the activity and the menu icon is hidden. The status bar spacer is sized to the
     * device's status bar.
     */
    private void initTitleBar() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.hw_viper_quality_setting);
        findViewById(R.id.iv_menu).setVisibility(View.GONE);
        DisplayUtils.setStatusBarHeight(findViewById(R.id.v_statusbar), getActivity());
    }

    /**
     * The provider must be set before the tabs are added so that the tab views are built as
     * MineTabView. refreshTabs follows setTabs, and the indicator is set last on the finished tab
     * view.
     */
    private void setupSwipeTabs(Bundle savedInstanceState) {
        initTabViews();

        initSubFragments(savedInstanceState);

        getSwipeDelegate().getSwipeTabView().refreshTabs();

        initTabIndicator();
    }

    private void initTabIndicator() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hw_viper_icon_tab_indicator);
        // Scales the indicator drawable to 24 x 2 dp before handing it to the tab view. The
        // decoded source is then recycled.
        Bitmap indicatorBitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtils.dip2px(24.0F), DisplayUtils.dip2px(2.0F), true);
        bitmap.recycle();
        getSwipeDelegate().getSwipeTabView().setIndicatorBitmap(indicatorBitmap);
        getSwipeDelegate().getSwipeTabView().setIndicatorPaddingBottom(DisplayUtils.dip2px(8.0F));
    }

    private void initTabViews() {
        // 设置成自定义tab view
        getSwipeDelegate().getSwipeTabView().setTabViewProvider(new TabViewProvider() {
            @Override
            public TabView createTabView(ViewParent parent, SwipeTabView.TabItem item) {
                MineTabView tabView = new MineTabView(ViperQualitySettingTabFragment.this);
                tabView.setTabItem(item.title.toString());
                return tabView;
            }
        });
        getSwipeDelegate().getSwipeTabView().setTabContainerGravity(Gravity.BOTTOM);
    }

    /**
     * After a restore, an existing fragment is reused by its tag instead of being recreated. A
     * reused fragment is added to the tabs but is not stored in subFragments, so only newly
     * created fragments fill that array.
     */
    private void initSubFragments(Bundle savedInstanceState) {
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        String[] tags = new String[] {
                "wifi_quality_setting_fragment",
                "mobile_quality_setting_fragment",
        };
        String[] titles = new String[] {
                getString(R.string.hw_viper_quality_setting_wifi),
                getString(R.string.hw_viper_quality_setting_mobile),
        };
        for (int i = 0; i < tags.length; i ++) {
            ViperQualitySubSettingFragment fragment = null;
            if (savedInstanceState != null) {
                fragment = (ViperQualitySubSettingFragment) getSupportFragmentManager().findFragmentByTag(tags[i]);
            }
            if (fragment == null) {
                PlayStateStore qualityOperator;
                PlaylistStore qualityCallback;
                // The Wi-Fi tab pairs AltSettingStateStore with CachedPlaylistStore, and the
                // mobile tab pairs SettingStateStore with SavedPlaylistStore. newInstance puts
                // them in the arguments Bundle, so both store types must be Serializable.
                if (i == 0) { // wifi
                    qualityOperator = new AltSettingStateStore();
                    qualityCallback = new CachedPlaylistStore();
                } else { // 流量
                    qualityOperator = new com.zaltatro.hw.app.fragment.listenslide.store.setting.SettingStateStore();
                    qualityCallback = new SavedPlaylistStore();
                }
                fragment = ViperQualitySubSettingFragment.newInstance(qualityOperator, qualityCallback);
                subFragments[i] = fragment;
            }
            builder.addTab(fragment, titles[i], tags[i]);
        }
        getSwipeDelegate().setTabs(builder);
    }

    private void initExtras() {

    }
}

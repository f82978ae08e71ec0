/*
 * Activity screen that lets the user choose an online playback quality separately for mobile data
 * and for Wi-Fi, each from a five-cell grid, and toggle a per-network play option checkbox.
 * onCreate builds the option list, binds the views, draws both grids from the values stored in
 * SettingPreferences and registers a local broadcast receiver. A grid tap goes to selectQuality,
 * which either shows a VIP dialog or writes the new quality to the preferences and redraws through
 * the chain updateGrid, updateTips, updateCheckbox. The preferences singleton is the source of
 * truth: every redraw reads the stored values back instead of keeping its own copy of the
 * selection.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.useraccount.widget.SkinBasicIconCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.quality.QualitySelector;
import com.zaltatro.hw.app.ui.view.QualityGridAdapter;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.update.KeyValuePair;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * An activity subclass, so the findViewById calls, resource lookups and the `this` passed to the
 * adapters all refer to this screen itself.
 */
public class ViperNewQualitySettingFragment extends KGSwipeBackActivity implements
    View.OnClickListener
{
    /**
     * Mobile-data grid; a tap on a cell calls selectQuality(false, position).
     */
    private GridView gridView4g;
    private GridView gridViewWifi;
    /**
     * Row around the mobile checkbox; updateGrid shows it only when a cell other than position 0
     * is selected, and tapping it toggles the same preference as the checkbox.
     */
    private RelativeLayout layout4g;
    private RelativeLayout layoutWifi;
    /**
     * Caption under each grid, rewritten by updateTips with the short name of the selected
     * quality.
     */
    private TextView tips4g;
    private TextView tipsWifi;
    private SkinBasicIconCheckbox checkbox4g;
    private SkinBasicIconCheckbox checkboxWifi;
    /**
     * Created in onCreate before any tap can reach showQualityDialog, which uses it without a null
     * check.
     */
    private QualitySelector dialog = null;
    /**
     * Both adapters stay null until the first updateGrid call for their network, which creates and
     * attaches them.
     */
    private QualityGridAdapter adapter4g;
    private QualityGridAdapter adapterWifi;
    /**
     * Filled by initQualityList before initViews runs; the Wi-Fi list holds the same KeyValuePair
     * objects as the mobile list because ArrayList.addAll copies references.
     */
    private ArrayList<KeyValuePair> qualities4g = new ArrayList<>();
    private ArrayList<KeyValuePair> qualitiesWifi = new ArrayList<>();

    // Positions of the quality options in the grids
    @Retention(RetentionPolicy.SOURCE)
    public @interface QualityType {
        /**
         * Each value must equal the index at which initQualityList adds the matching item: DSD is
         * added fourth (index 3) and master tape fifth (index 4). Reordering either the list or
         * these constants would make a tap store a different quality than the one shown.
         */
        int QUALITY_SUPER = 0;
        int QUALITY_HI_RES = 1;
        int QUALITY_VIPER_CLEAR = 2;
        int QUALITY_DSD = 3;
        int QUALITY_VIPER_MASTER = 4;
    }

    /**
     * Fixed to false, so the screen reports no menu and, below, no playing bar.
     */
    public boolean hasMenu() {
        return false;
    }

    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, whose findViewById calls need the inflated
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viper_new_setting_quality_layout);
        dialog = new QualitySelector(context);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("在线播放音质");
        getTitleDelegate().setQualityListenButton(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViperUtils.openHifiTestPage(getActivity(),"侧边栏在线音质");
            }
        });
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setListIconVisible(false);

        // Order matters: the lists must be filled first because initViews ends in
        // restoreSavedQuality, whose first updateGrid calls hand these lists to new adapters. The
        // receiver is registered last, so a broadcast handled by restoreSavedQuality always finds
        // the views bound.
        initQualityList();
        initViews();
        registerQualityReceiver();
    }

    private void initQualityList() {
        // Clearing first keeps each list at exactly five items if this method runs again.
        qualities4g.clear();
        qualitiesWifi.clear();
        KeyValuePair item1 = new KeyValuePair();
        // Each key is the display label for a quality code and each value a per-track size range
        // text shown with it.
        item1.setKey(StringUtils.getQualityLabel(AudioQuality.QUALITY_SUPER.getCode(), true));
        item1.setValue("30~50M/首");
        KeyValuePair item2 = new KeyValuePair();
        item2.setKey(StringUtils.getQualityLabel(AudioQuality.QUALITY_HI_RES.getCode(), true));
        item2.setValue("50~100M/首");
        KeyValuePair item3 = new KeyValuePair();
        item3.setKey(StringUtils.getQualityLabel(AudioQuality.QUALITY_VIPER_CLEAR.getCode(), true));
        item3.setValue("100~200M/首");
        KeyValuePair item4 = new KeyValuePair();
        item4.setKey(StringUtils.getQualityLabel(AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode(), true));
        item4.setValue("200~400M/首");
        KeyValuePair item5 = new KeyValuePair();
        item5.setKey(StringUtils.getQualityLabel(AudioQuality.QUALITY_DSD.getCode(), true));
        item5.setValue("100M以上/首");
        // item5 (DSD) is added before item4 (master tape) so the indices match QualityType: 0
        // super, 1 Hi-Res, 2 clear, 3 DSD, 4 master tape.
        qualities4g.add(item1);
        qualities4g.add(item2);
        qualities4g.add(item3);
        qualities4g.add(item5);
        qualities4g.add(item4);
        qualitiesWifi.addAll(qualities4g);
    }

    private void initViews() {
        gridView4g = (GridView) findViewById(R.id.viper_quality_4g_grid);
        gridViewWifi = (GridView) findViewById(R.id.viper_quality_wifi_grid);
        layout4g = (RelativeLayout) findViewById(R.id.play_quality_4g_layout);
        layout4g.setOnClickListener(this);
        layoutWifi = (RelativeLayout) findViewById(R.id.play_quality_wifi_layout);
        layoutWifi.setOnClickListener(this);
        tips4g = (TextView) findViewById(R.id.play_quality_4g_tips);
        tipsWifi = (TextView) findViewById(R.id.play_quality_wifi_tips);
        checkbox4g = (SkinBasicIconCheckbox) findViewById(R.id.play_quality_4g_checkbox);
        checkboxWifi = (SkinBasicIconCheckbox) findViewById(R.id.play_quality_wifi_checkbox);

        // Both checkboxes share one pair of drawables and the two skin colours read at creation
        // time.
        Drawable selectDrawable = getResources().getDrawable(R.drawable.viper_setting_quality_play_option_select);
        Drawable notSelectDrawable = getResources().getDrawable(R.drawable.viper_setting_quality_play_option_not_select);
        int bgColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        int checkColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        checkbox4g.setDrawables(notSelectDrawable,selectDrawable,bgColor,checkColor);
        checkboxWifi.setDrawables(notSelectDrawable,selectDrawable,bgColor,checkColor);

        // The checkbox and its surrounding row share onClick, which flips the stored play option
        // for that network.
        checkbox4g.setOnClickListener(this);
        checkboxWifi.setOnClickListener(this);

        // The mobile grid passes isWifi false and the Wi-Fi grid true; position is the cell index,
        // which equals a QualityType value.
        gridView4g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectQuality(false,position);
            }
        });
        gridViewWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectQuality(true,position);
            }
        });

        // Runs last because updateGrid needs the grids, layouts, captions and checkboxes bound
        // above; on this first call it also creates both adapters.
        restoreSavedQuality();
    }

    /**
     * Position 0 is always allowed; any other position needs a valid VIP. For example, a non-VIP
     * tapping Hi-Res on Wi-Fi gives position 1, so showQualityDialog(1, true) runs, no preference
     * changes and the grid keeps its previous selection.
     */
    private void selectQuality(boolean isWifi, int position){
        // Every quality above the standard one needs VIP
        if(position != 0 && !UserVipHelper.isVipValid()){
            showQualityDialog(position,isWifi);
        }else{
            // Each case follows the same steps for its network: record a trace event, reset the
            // play option to PLAY_LOW_QUALITY if the stored quality differs, store the new code,
            // mark the choice as manual, then redraw. A position outside 0 to 4 matches no case
            // and changes nothing.
            switch (position){
                case QualityType.QUALITY_SUPER:
                    if(isWifi){
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.WIFI_QUALITY_SUPER));
                        // The comparison must run before setPlayWifiQuality, or it would always
                        // find the codes equal. Tapping the quality already stored leaves the
                        // checkbox option as it was.
                        if(SettingPreferences.getInstance().getPlayWifiQuality() != AudioQuality.QUALITY_SUPER.getCode()){
                            SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                        }
                        SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_SUPER.getCode());
                        // The Wi-Fi branch records the manual switch as the int flag 2, while the
                        // mobile branch uses a boolean setter.
                        SettingPreferences.getInstance().setHasManualSwitchWifiPlayQualityFlag(2);
                    }else{
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.MOBILE_QUALITY_SUPER));
                        // The mobile grid reads and writes the preferences named 2g, while its
                        // play option uses the 4g setter.
                        if(SettingPreferences.getInstance().getPlay2gQuality() != AudioQuality.QUALITY_SUPER.getCode()){
                            SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
                        }
                        SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_SUPER.getCode());
                        SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
                    }
                    // Since position 0 is the super quality, this call also hides the checkbox row
                    // for this network.
                    updateGrid(isWifi,position);
                    break;
                case QualityType.QUALITY_HI_RES:
                    if(isWifi){
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.WIFI_QUALITY_HI_RES));
                        if(SettingPreferences.getInstance().getPlayWifiQuality() != AudioQuality.QUALITY_HI_RES.getCode()){
                            SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                        }
                        SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_HI_RES.getCode());
                        SettingPreferences.getInstance().setHasManualSwitchWifiPlayQualityFlag(2);
                    }else{
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.MOBILE_QUALITY_HI_RES));
                        if(SettingPreferences.getInstance().getPlay2gQuality() != AudioQuality.QUALITY_HI_RES.getCode()){
                            SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
                        }
                        SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_HI_RES.getCode());
                        SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
                    }
                    updateGrid(isWifi,position);
                    break;
                case QualityType.QUALITY_VIPER_CLEAR:
                    if(isWifi){
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.WIFI_QUALITY_VIPER));
                        if(SettingPreferences.getInstance().getPlayWifiQuality() != AudioQuality.QUALITY_VIPER_CLEAR.getCode()){
                            SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                        }
                        SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_VIPER_CLEAR.getCode());
                        SettingPreferences.getInstance().setHasManualSwitchWifiPlayQualityFlag(2);
                    }else{
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.MOBILE_QUALITY_VIPER));
                        if(SettingPreferences.getInstance().getPlay2gQuality() != AudioQuality.QUALITY_VIPER_CLEAR.getCode()){
                            SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
                        }
                        SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_VIPER_CLEAR.getCode());
                        SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
                    }
                    updateGrid(isWifi,position);
                    break;
                case QualityType.QUALITY_DSD:
                    if(isWifi){
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.WIFI_QUALITY_DSD));
                        if(SettingPreferences.getInstance().getPlayWifiQuality() != AudioQuality.QUALITY_DSD.getCode()){
                            SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                        }
                        SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_DSD.getCode());
                        SettingPreferences.getInstance().setHasManualSwitchWifiPlayQualityFlag(2);
                    }else{
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.MOBILE_QUALITY_DSD));
                        if(SettingPreferences.getInstance().getPlay2gQuality() != AudioQuality.QUALITY_DSD.getCode()){
                            SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
                        }
                        SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_DSD.getCode());
                        SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
                    }
                    updateGrid(isWifi,position);
                    break;
                case QualityType.QUALITY_VIPER_MASTER:
                    if(isWifi){
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.WIFI_QUALITY_VIPER));
                        // Position 4 stores the master tape code, which restoreSavedQuality maps
                        // back to position 4.
                        if(SettingPreferences.getInstance().getPlayWifiQuality() != AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()){
                            SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                        }
                        SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode());
                        SettingPreferences.getInstance().setHasManualSwitchWifiPlayQualityFlag(2);
                    }else{
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.MOBILE_QUALITY_VIPER));
                        if(SettingPreferences.getInstance().getPlay2gQuality() != AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()){
                            SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
                        }
                        SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode());
                        SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
                    }
                    updateGrid(isWifi,position);
                    break;
            }
        }
    }

    /**
     * Maps each stored quality code back to a grid position, and any code not matched falls to
     * position 0. Example: a Wi-Fi code equal to QUALITY_DSD gives position 3, so the fourth cell
     * is selected and the checkbox row is shown. It is called from initViews and again from the
     * receiver.
     */
    private void restoreSavedQuality() {
        int quality2g = SettingPreferences.getInstance().getPlay2gQuality();
        int qualityWifi = SettingPreferences.getInstance().getPlayWifiQuality();

        DebugLog.log("ViperNewQualitySettingFragment","quality2g:" + quality2g + " qualityWifi:" + qualityWifi);
        int gPosition;
        if(quality2g == AudioQuality.QUALITY_DSD.getCode()){
            gPosition = QualityType.QUALITY_DSD;
        }else if(quality2g == AudioQuality.QUALITY_VIPER_CLEAR.getCode()){
            gPosition = QualityType.QUALITY_VIPER_CLEAR;
        }else if(quality2g == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()){
            gPosition = QualityType.QUALITY_VIPER_MASTER;
        }else if(quality2g == AudioQuality.QUALITY_HI_RES.getCode()){
            gPosition = QualityType.QUALITY_HI_RES;
        }else{
            gPosition = QualityType.QUALITY_SUPER;
        }
        updateGrid(false,gPosition);

        // gPosition is reused for the Wi-Fi mapping after the mobile grid has been drawn.
        if(qualityWifi == AudioQuality.QUALITY_DSD.getCode()){
            gPosition = QualityType.QUALITY_DSD;
        }else if(qualityWifi == AudioQuality.QUALITY_VIPER_CLEAR.getCode()){
            gPosition = QualityType.QUALITY_VIPER_CLEAR;
        }else if(qualityWifi == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()){
            gPosition = QualityType.QUALITY_VIPER_MASTER;
        }else if(qualityWifi == AudioQuality.QUALITY_HI_RES.getCode()){
            gPosition = QualityType.QUALITY_HI_RES;
        }else{
            gPosition = QualityType.QUALITY_SUPER;
        }
        updateGrid(true,gPosition);
    }

    /**
     * The first call for a network creates the adapter, sets its data and selection, then attaches
     * it. Later calls only move the selection and call notifyDataSetChanged, so the list passed in
     * setData stays the one initQualityList filled.
     */
    private void updateGrid(boolean isWifi,int position){
        if(isWifi){
            if(adapterWifi == null){
                adapterWifi = new QualityGridAdapter(this);
                adapterWifi.setData(qualitiesWifi);
                adapterWifi.setSelectedPosition(position);
                gridViewWifi.setAdapter(adapterWifi);
            }else{
                adapterWifi.setSelectedPosition(position);
                adapterWifi.notifyDataSetChanged();
            }
            // For example, position 3 makes the row VISIBLE and position 0 makes it GONE, which
            // also hides its checkbox.
            layoutWifi.setVisibility(position != 0 ? View.VISIBLE:View.GONE);
        }else{
            if(adapter4g == null){
                adapter4g = new QualityGridAdapter(this);
                adapter4g.setData(qualities4g);
                adapter4g.setSelectedPosition(position);
                gridView4g.setAdapter(adapter4g);
            }else{
                adapter4g.setSelectedPosition(position);
                adapter4g.notifyDataSetChanged();
            }
            layout4g.setVisibility(position != 0 ? View.VISIBLE:View.GONE);
        }

        // Every redraw ends with the caption and the checkbox, so all three stay consistent with
        // the selected position.
        updateTips(isWifi,position);
    }

    /**
     * Uses the same position-to-code mapping as selectQuality. For a position outside 0 to 4,
     * qualityName stays empty and is still formatted into the caption.
     */
    private void updateTips(boolean isWifi,int position){
        String qualityName = "";
        if(position == QualityType.QUALITY_SUPER){
            qualityName = StringUtils.getQualityShortName(AudioQuality.QUALITY_SUPER.getCode());
        }else if(position == QualityType.QUALITY_HI_RES){
            qualityName = StringUtils.getQualityShortName(AudioQuality.QUALITY_HI_RES.getCode());
        }else if(position == QualityType.QUALITY_VIPER_CLEAR){
            qualityName = StringUtils.getQualityShortName(AudioQuality.QUALITY_VIPER_CLEAR.getCode());
        }else if(position == QualityType.QUALITY_VIPER_MASTER){
            qualityName = StringUtils.getQualityShortName(AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode());
        }else if(position == QualityType.QUALITY_DSD){
            qualityName = StringUtils.getQualityShortName(AudioQuality.QUALITY_DSD.getCode());
        }

        // Both networks format their name into the same string resource and differ only in which
        // caption they update.
        if(isWifi){
            tipsWifi.setText(getResources().getString(R.string.viper_play_quality_tips,qualityName));
        }else{
            tips4g.setText(getResources().getString(R.string.viper_play_quality_tips,qualityName));
        }
        updateCheckbox(isWifi);
    }

    /**
     * Checked exactly when the stored option equals PLAY_NEXT_SONG, and any other value shows
     * unchecked. Reading the preference here means the box also reflects the PLAY_LOW_QUALITY
     * reset done in selectQuality.
     */
    private void updateCheckbox(boolean isWifi){
        if(isWifi){
            checkboxWifi.setChecked(SettingPreferences.getInstance().getPlaySongQualityOption() == PlayQuality.PLAY_NEXT_SONG.getCode());
        }else{
            checkbox4g.setChecked(SettingPreferences.getInstance().getPlaySongQualityOption4g() == PlayQuality.PLAY_NEXT_SONG.getCode());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the activity is torn down, so no later broadcast
        // reaches restoreSavedQuality after destruction.
        unregisterQualityReceiver();
        super.onDestroy();
        if (dialog != null) {
            dialog = null;
        }
    }

    /**
     * Reached only for positions other than 0 while VIP is not valid. For positions 1 to 4, it
     * records a charge source path naming the network and the quality before showing the dialog.
     * Any other position keeps the default name and sets no path.
     */
    private void showQualityDialog(int position,boolean isWifi) {
        String qualityName = "高品质";
        if (position == QualityType.QUALITY_HI_RES) {
            qualityName = StringUtils.getQualityName(AudioQuality.QUALITY_HI_RES.getCode(), true);
            UserVipHelper.setChargeSourcePath(isWifi?"wifi设置在线hires音质":"4g设置在线hires音质");
        } else if (position == QualityType.QUALITY_VIPER_CLEAR) {
            qualityName = StringUtils.getQualityName(AudioQuality.QUALITY_VIPER_CLEAR.getCode(), true);
            UserVipHelper.setChargeSourcePath(isWifi?"wifi设置在线蝰蛇流声音质":"4g设置在线蝰蛇流声音质");
        } else if (position == QualityType.QUALITY_VIPER_MASTER) {
            qualityName = StringUtils.getQualityName(AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode(), true);
            UserVipHelper.setChargeSourcePath(isWifi?"wifi设置在线蝰蛇原声音质":"4g设置在线蝰蛇原声音质");
        } else if (position == QualityType.QUALITY_DSD) {
            qualityName = StringUtils.getQualityName(AudioQuality.QUALITY_DSD.getCode(), true);
            UserVipHelper.setChargeSourcePath(isWifi?"wifi设置在线dsd音质":"4g设置在线dsd音质");
        }
        // The title is formatted with the chosen quality name and the message is a fixed string
        // resource.
        dialog.showVipDialog(
                getString(R.string.viper_quality_setting_dialog_title, qualityName),
                getString(R.string.viper_quality_setting_dialog_message)
        );
    }

    // Refreshes the selection when the online quality is changed elsewhere
    private BroadcastReceiver qualityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string here must match the one added to the filter in
            // registerQualityReceiver; on a match, both grids are redrawn from the stored
            // preferences.
            if ("com.zaltatro.viper.action.online_listen_quality_set_sucess".equals(intent.getAction())) {
                restoreSavedQuality();
            }
        }
    };

    private void registerQualityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.online_listen_quality_set_sucess");
        // Registered through the local broadcast helper, so only broadcasts sent the same way
        // reach this receiver.
        BroadcastUtils.registerLocal(qualityReceiver,filter);
    }

    private void unregisterQualityReceiver() {
        BroadcastUtils.unregisterReceiver(qualityReceiver);
    }

    @Override
    public void onClick(View view) {
        // Each network's toggle flips between two codes. If PLAY_NEXT_SONG is stored, it becomes
        // PLAY_LOW_QUALITY and the box unchecks; any other stored value becomes PLAY_NEXT_SONG and
        // the box checks. updateCheckbox then redraws from the stored value rather than from the
        // widget's own state.
        switch (view.getId()){
            case R.id.play_quality_4g_checkbox:
            case R.id.play_quality_4g_layout:
                if(SettingPreferences.getInstance().getPlaySongQualityOption4g() == PlayQuality.PLAY_NEXT_SONG.getCode()){
                    SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
                }else{
                    SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_NEXT_SONG.getCode());
                }
                updateCheckbox(false);
                break;
            case R.id.play_quality_wifi_checkbox:
            case R.id.play_quality_wifi_layout:
                if(SettingPreferences.getInstance().getPlaySongQualityOption() == PlayQuality.PLAY_NEXT_SONG.getCode()){
                    SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                }else{
                    SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_NEXT_SONG.getCode());
                }
                updateCheckbox(true);
                break;
        }
    }
}

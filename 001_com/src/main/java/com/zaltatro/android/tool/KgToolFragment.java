/*
 * Shows a "music tools" screen made of fixed tiles declared in kg_tools_layout. onCreate builds a
 * list of ToolItem records, each giving a tile container id, icon, title, description and enabled
 * flag. onViewCreated sets up the title bar and binds that list, so the list must exist before the
 * view is created. Disabled tiles are hidden; enabled ones show their resources and use this
 * fragment as click listener. onClick first records a trace event for the tapped id, then routes
 * to that tool's screen.
 */
package com.zaltatro.android.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.EqWebPageFragment;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.module.launcher.ModuleLauncher;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KgToolFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * Set in onCreate and read by bindItems during onViewCreated; bindItems would throw on a null
     * list.
     */
    List<ToolItem> items = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = buildItems();
    }

    private List<ToolItem> buildItems() {
        List<ToolItem> items = new ArrayList<>();
        items.add(new ToolItem(R.id.kg_tool_identify_container, R.drawable.kg_tool_identify_icon, R.string.kg_tool_identify, R.string.kg_tool_identify_des));
        items.add(new ToolItem(R.id.kg_tool_highsong_container, R.drawable.kg_tool_high_song_icon, R.string.kg_tool_high_song, R.string.kg_tool_highsong_des));
        // Built with enabled false, so the game tile is always hidden and gets no click listener
        // here.
        items.add(new ToolItem(R.id.kg_tool_game_container, R.drawable.kg_tool_game, R.string.kg_tool_game, R.string.kg_tool_game_des , false));
        items.add(new ToolItem(R.id.kg_tool_transfer_container, R.drawable.kg_tool_transfer_icon, R.string.kg_tool_transfer, R.string.kg_tool_transfer_des));
        items.add(new ToolItem(R.id.kg_tool_scan_container, R.drawable.kg_tool_scan_icon, R.string.kg_tool_scan, R.string.kg_tool_scan_des));
        // Enabled only when the eqCookSwitch config equals 1; the default of 0 hides the tile when
        // the key is absent.
        items.add(new ToolItem(R.id.kg_tool_eq_cook , R.drawable.ic_tools_eq_cook, R.string.viper_tools_cook , R.string.viper_tools_cook_des
                , ConfigManager2.getInstance().getInt(AppConfigKeys.eqCookSwitch , 0) == 1));
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_tools_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setupTitle(@NonNull View view) {
        // The title delegate is enabled and the delegates initialised before any getTitleDelegate
        // call below.
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("音乐工具");
        getTitleDelegate().setBackVisibility(android.view.View.VISIBLE);
        getTitleDelegate().setRightButtonVisible(false);
        bindItems(view);
    }

    private void bindItems(@NonNull View view) {
        ToolItem toolItem = null;
        for (Iterator<ToolItem> it = items.iterator(); it.hasNext();) {
            toolItem = it.next();
            // The result is used without a null check, so every containerId in the list must exist
            // in the inflated layout.
            View container = view.findViewById(toolItem.containerId);
            if (!toolItem.enabled) {
                // Hidden tiles get no listener, so their ids never reach onClick.
                container.setVisibility(View.GONE);
                continue;
            }
            container.setOnClickListener(this);
            // Each tile container must hold children with the shared ids kg_tool_item_icon,
            // kg_tool_item_title and kg_tool_item_description; lookups are scoped to the container
            // so the same ids can repeat across tiles.
            ImageView icon = (ImageView) container.findViewById(R.id.kg_tool_item_icon);
            icon.setImageResource(toolItem.iconRes);
            TextView title = (TextView) container.findViewById(R.id.kg_tool_item_title);
            title.setText(toolItem.titleRes);
            TextView description = (TextView) container.findViewById(R.id.kg_tool_item_description);
            description.setText(toolItem.descRes);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tracking runs before routing, so a click is recorded even when the tool then declines to
        // open.
        trackClick(id);
        switch (id) {
            case R.id.kg_tool_eq_cook :
                openEqCook();
                break;
            case R.id.kg_tool_game_container:
                openGame();
                break;
            case R.id.kg_tool_highsong_container://30s高潮
                openHighSong();
                break;
            case R.id.kg_tool_identify_container://识别音乐
                openIdentify();
                break;
            case R.id.kg_tool_scan_container://本地扫描
                openScan();
                break;
            case R.id.kg_tool_transfer_container:
                openTransfer();
                break;
        }
    }

    /**
     * Maps each tile id to its trace event id; the game id has no case, so game clicks record
     * nothing.
     */
    private void trackClick(int viewId) {
        switch (viewId) {
            case R.id.kg_tool_eq_cook:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext() , EasyTraceIds.toolEqCookClick));
                break;
            case R.id.kg_tool_highsong_container://30s高潮
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext() , EasyTraceIds.toolHighSongClick));
                break;
            case R.id.kg_tool_identify_container://识别音乐
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext() , EasyTraceIds.toolIdentifyClick));
                break;
            case R.id.kg_tool_ringtone_container:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext() , EasyTraceIds.toolRingtoneClick));
                break;
            case R.id.kg_tool_scan_container://本地扫描
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext() , EasyTraceIds.toolScanClick));
                break;
            case R.id.kg_tool_transfer_container:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext() , EasyTraceIds.toolTransferClick));
                break;
        }
    }

    private void openGame() {
        // The cast requires the host activity to be an AbsFrameworkActivity and throws
        // ClassCastException otherwise.
        ModuleLauncher.launch((AbsFrameworkActivity) getActivity() ,0 );
    }

    private void openEqCook() {
        // The web address comes from config at click time, so a config change takes effect on the
        // next tap.
        String url = ConfigManager2.getInstance().getString(AppConfigKeys.eqCookUrl);
        Bundle args = new Bundle();
        args.putString("web_url" , url);
        args.putString("web_title", getString(R.string.viper_tools_cook));
        args.putBoolean("felxo_fragment_has_title_menu", false);
        args.putBoolean("felxo_fragment_has_playing_bar", false);
        // Passes a color resource id, not a resolved color value.
        args.putInt("kg_felxo_web_fragment_title_color", R.color.kg_eq_title);
        args.putBoolean("from_tool" , true);
        startFragment(EqWebPageFragment.class, args);
    }


    private void openHighSong() {
        if (!IpCheckHelper .isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1011);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "http://m.musicapp.example/song/static/index.html");
        bundle.putString("web_title", "30s高潮 播放选歌");
        bundle.putBoolean("ignore_webview", false);
        bundle.putBoolean("extra_is_immersion", true);
        bundle.putBoolean("is_high_song", true);
        bundle.putInt("extra_cache_mode", 2);
        startFragment(KGImmersionWebFragment.class, bundle);
    }

    private void openTransfer() {
        if (!IpCheckHelper .isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1011);
            return;
        }
        ActivityNavigator.openScanAndWifi(getContext());
    }

    private void openScan() {
        Intent intent = new Intent(getContext() , ScanTypeFragment.class);
        intent.putExtra("from_type", 1);
        intent.putExtra("key_scan_source_path", "首页-音乐工具-本地扫描");
        startActivity(intent);
    }

    private void openIdentify() {
        if (!IpCheckHelper .isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1009);
            return;
        }
        ActivityNavigator.openMusicHunter(getCurrentFragment());
    }

    /**
     * These return false so the screen reports neither a menu nor a playing bar; getIdentifier
     * returns the same label used as the title.
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public String getIdentifier() {
        return "音乐工具";
    }

    /**
     * Holds resource ids for one tile; the four-argument constructor defaults enabled to true.
     */
    private class ToolItem {
        int containerId;
        int iconRes;
        int titleRes;
        int descRes;
        boolean enabled;

        public ToolItem(int containerId, int iconRes, int titleRes, int descRes , boolean enabled) {
            this.containerId = containerId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descRes = descRes;
            this.enabled = enabled;
        }

        public ToolItem(int containerId, int iconRes, int titleRes, int descRes) {
            this(containerId, iconRes, titleRes, descRes , true);
        }
    }
}

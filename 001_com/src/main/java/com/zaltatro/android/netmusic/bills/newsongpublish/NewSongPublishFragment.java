/*
 * Shows a paged list of newly released songs for one tab inside the shared net-song-list base
 * class. It adds an image header, an edit-mode header for multi-select, and a pinned header that
 * appears on scroll. The tab comes from the key_request_type argument in onActivityCreated.
 * loadData fetches each page of 30 songs through NewSongLoader and keeps the last NetworkResponse
 * for getNetworkResponse. The load callbacks onLoadSucceeded, onLoadEmpty and onLoadFailed switch
 * between the loading, refresh and empty bars and the list. A local VIP-state broadcast replays a
 * cached search snapshot into the add-to-playlist dialog.
 */
package com.zaltatro.android.netmusic.bills.newsongpublish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.AbsNetSongListFragment;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.skinpro.background.SkinBackground;
import com.zaltatro.common.skinpro.drawable.SkinBackgroundDrawable;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class NewSongPublishFragment extends AbsNetSongListFragment implements TitleBarDelegate.TitleTapListener {
    private View headerView;//标题栏
    private View normalHeaderBg;// 进入编辑模式前头部的背景
    private View editModeHeaderBg;// 进入编辑模式后头部的背景
    private CheckBox selectAllCheckBox;// 全选checkbox
    private TextView countText;// 选中数量
    private LinearLayout loadingBar = null;// 加载栏
    private LinearLayout refreshBar = null;// 刷新栏
    private LinearLayout emptyBar = null;// 空栏
    private Button refreshButton = null;// 刷新按钮
    private View editHeader;

    /**
     * Starts at 1 and is replaced from the arguments in onActivityCreated or by setTab. Values 1,
     * 2 and 3 each add their own label in loadData and getIdentifier; any other value adds none.
     */
    private int tabType = 1;
    private ImageView headerImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.new_song_publish_fragment, container, false);
    }

    /**
     * Collects the songs of every page loaded by loadData; only onLoadFailed clears it.
     */
    private List<KGSong> songs = new ArrayList<>();

    /**
     * Last response from NewSongLoader, kept even when loadData returns null, and handed to the
     * base through getNetworkResponse.
     */
    private NetworkResponse request = null;// 请求

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Turned off before super.onViewCreated, since this fragment builds its own headers in
        // setupHeaders.
        setUseDefaultHeader(false);
        super.onViewCreated(view, savedInstanceState);
        headerView = findViewById(R.id.common_list_header_ly);
        headerView.findViewById(R.id.common_bar_header_bg).setVisibility(View.VISIBLE);
        loadingBar = (LinearLayout) view.findViewById(R.id.loading_bar);
        refreshBar = (LinearLayout) view.findViewById(R.id.refresh_bar);
        refreshButton = (Button) refreshBar.findViewById(R.id.btn_refresh);
        emptyBar = (LinearLayout) view.findViewById(R.id.common_empty);
        // Needs headerView assigned first, because refreshHeaderSkin posts a runnable on it.
        setupHeaders();
    }

    // 设置头部
    private void setupHeaders() {
        refreshHeaderSkin();
        headerImage = new ImageView(getContext());
        headerImage.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        editHeader = LayoutInflater.from(getContext()).inflate(R.layout.new_song_edit_header_layout, null, false);

        normalHeaderBg = editHeader.findViewById(R.id.common_bar_header_bg);
        editModeHeaderBg = editHeader.findViewById(R.id.common_bar_edit_mode_header_bg);
        selectAllCheckBox = (CheckBox) editHeader.findViewById(R.id.bar_checkbox);
        countText = (TextView) editHeader.findViewById(R.id.common_title_count_text);

        normalHeaderBg.setVisibility(View.VISIBLE);// 显示进入编辑模式前头部的背景
        editHeader.findViewById(R.id.list_common_bar_header_editmode).setOnClickListener(clickListener);// 打开编辑模式
        editHeader.findViewById(R.id.list_common_bar_header_cancel).setOnClickListener(clickListener);// 关闭编辑模式
        editHeader.findViewById(R.id.common_editmode_bar_checkbox_layout).setOnClickListener(clickListener);
        // headerImage is added before editHeader so it sits above it; both headers are added with
        // isSelectable false, so they don't act as list items.
        getListDelegate().getListView().addHeaderView(headerImage, null, false);
        getListDelegate().getListView().addHeaderView(editHeader, null, false);
        getPlayModeDelegate().bindModeGroupWithArrow(editHeader.findViewById(R.id.list_common_bar_header_randomplay), getSourcePath());
        //编辑模式处理
        setEditModeCallback(editModeListener);
    }

    

    /**
     * Guards loadData so concurrent page loads run one at a time; without it, two loads could
     * interleave their appends to songs and their writes to request.
     */
    private Object lock = new Object();

    @Override
    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        //滑动时控制悬浮头部的显示
        if (firstVisibleItem > 0 || (headerImage != null && headerImage.getHeight() > 0 && headerImage.getHeight() + editHeader.getTop() <= 0)) {
            // The pinned header shows once the first row has scrolled away, or once the image
            // header is fully off screen. Example: an image 300 high with editHeader top at -300
            // gives 0, which is ≤ 0, so the header shows.
            headerView.setVisibility(View.VISIBLE);
        } else {
            // Hidden while the image is still partly in view, or before it has a measured height.
            headerView.setVisibility(View.GONE);
        }
    }

    // 点击监听器
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_refresh:// 刷新
                    // The network check comes before the online-mode check; each one returns
                    // without starting a request.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.no_network);
                        return;
                    }
                    if (!LoginManager.isOnlineMode()) {
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    }
                    requestData(tabType);
                    showLoadingState();
                    break;
                case R.id.list_common_bar_header_editmode:// 进入编辑模式
                    turnToEditMode();
                    break;
                case R.id.list_common_bar_header_cancel:// 退出编辑模式
                    exitEditMode();
                    break;
                case R.id.common_editmode_bar_checkbox_layout:
                    // 点击全选按钮
                    getEditModeDelegate().onSelectAllClick();
                    break;
            }

        }
    };

    @Override
    protected BillsInfo loadData(int type, int page) throws Exception {
        synchronized (lock) {

            this.waitForFragmentFirstStart();
            // key_identifier must be set in the arguments, since a StringBuilder built from null
            // throws NullPointerException. Example: "X" with type 1 becomes "X/新歌首发/华语".
            StringBuilder usedIdentifier = new StringBuilder(getArguments().getString("key_identifier"));
            usedIdentifier.append("/新歌首发/");
            if (type == 1) {
                usedIdentifier.append("华语");
            } else if (type == 2) {
                usedIdentifier.append("欧美");
            } else if (type == 3) {
                usedIdentifier.append("日韩");
            }
            if (DebugLog.isDebug) {
                DebugLog.d("请求类型：" + type + "  页数：" + page);
            }
            NewSongLoader newSong = new NewSongLoader(getContext(), usedIdentifier.toString());
            // Page size is fixed at 30 songs per request.
            BillsInfo response = newSong.loadSongs(type, page, 30);
            request = newSong.getLastResponse();
            // A null response or an id ≤ 0 returns null without touching songs, but request
            // already holds the last response.
            if (response == null || response.getId() <= 0) return null;
            if (DebugLog.isDebug) {
                DebugLog.d("响应结果类型：" + response.getSongCount() + "  页数：" + page);
            }
            songs.addAll(response.getSongs());
            if (DebugLog.isDebug) {
                DebugLog.d("当前类型：" + tabType + "  页数：" + page);
            }
            if (response.getSongCount() != tabType) {
                response.setEnabled(false);
            }
            return response;
        }

    }

    private BroadcastReceiver vipStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {// 会员状态变化
                SearchResultCache.SearchSnapshot snapshot = SearchResultCache.getInstance().getCachedResult();
                // Only a snapshot whose query equals this fragment's class name is replayed; any
                // other cached snapshot is left alone.
                if (snapshot != null
                        && snapshot.getQuery().equals(NewSongPublishFragment.this.getClass().getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), snapshot.getSongs(), -1L, new CloudDialogCallback() {

                        @Override
                        public void onComplete() {
                        }
                    }, requestTag);
                    // Cleared after use, so a later VIP broadcast does not reopen the dialog with
                    // the same songs.
                    SearchResultCache.getInstance().clearCachedResult();
                }
            }
        }
    };

    private EditModeDelegate.EditModeCallback editModeListener = new EditModeDelegate.EditModeCallback() {
        @Override
        public void onEditModeExit() {// 退出多选模式
            showNormalHeader();
        }

        @Override
        public void onTitleChanged(String result) {// 选中个数变动
            if (countText != null) {
                // The title comes from the delegate's getTitleText; the result string passed in is
                // not used.
                countText.setText(getEditModeDelegate().getTitleText());// 设置多选头部标题栏选中个数
            }

        }

        @Override
        public void onCheckToggled() {
            // 设置是否全选
            if (selectAllCheckBox != null) {
                selectAllCheckBox.setChecked(getEditModeDelegate().isAllChecked());
            }
        }

        @Override
        public void onAllCheckedChanged(boolean selected) {// 反选结果
            if (selectAllCheckBox != null) {
                selectAllCheckBox.setChecked(selected);
            }
        }

        @Override
        public void downloadMusicWithSelector(KGSong[] songs, String belongTo) {
            // do nothing
        }
    };

    // 请求标识
    private final String requestTag = String.valueOf(hashCode());

    @Override
    public short getAdapterMode() {
        return SongListAdapter.MODE_FAVORITE;
    }

    @Override
    protected NetworkResponse getNetworkResponse() {
        return request;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshButton.setOnClickListener(clickListener);
        // The three bars share clickListener, but their ids match no case in the switch. Only
        // refreshButton and the edit-header views trigger an action.
        loadingBar.setOnClickListener(clickListener);
        refreshBar.setOnClickListener(clickListener);
        emptyBar.setOnClickListener(clickListener);
        initDelegates();
        showLoadingState();
        // -1 marks a missing argument. The header image is set before this check, and getTypeIcon
        // returns the same icon whatever the type.
        tabType = getArguments().getInt("key_request_type", -1);
        headerImage.setImageResource(getTypeIcon(tabType));
        // Without a tab, the fragment finishes before any request is made or the receiver is
        // registered.
        if (tabType == -1) {
            finish();
            return;
        }
        adapter.setCheckable(true);
        // A null context is treated like online mode and still requests data.
        if (getContext() == null || LoginManager.isOnlineMode()) {
            requestData(tabType);
        } else {
            // In offline mode it returns here, before the VIP receiver is registered, so the
            // receiver is registered only on the path that requests data.
            DisplayUtils.showOfflineDialog(getContext());
            showRefreshState();
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.vip_state_change");
        // Registered on local broadcasts and unregistered in onDestroyView.
        BroadcastUtils.registerLocal(vipStateReceiver, filter);
    }

    @Override
    public void turnToEditMode() {//进入编辑模式
        super.turnToEditMode();
        showEditHeader();

    }

    @Override
    public void exitEditMode() {//退出编辑模式
        super.exitEditMode();
        showNormalHeader();
    }

    // 显示编辑模式头部
    private void showEditHeader() {
        normalHeaderBg.setVisibility(View.GONE);
        editModeHeaderBg.setVisibility(View.VISIBLE);

    }

    // 显示正常模式头部
    private void showNormalHeader() {
        normalHeaderBg.setVisibility(View.VISIBLE);
        editModeHeaderBg.setVisibility(View.GONE);
        // Exiting edit mode also unticks select-all, so re-entering starts with it unticked.
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
        }
    }

    // 显示加载栏
    private void showLoadingState() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        emptyBar.setVisibility(View.GONE);
        getListDelegate().getListView().setVisibility(View.GONE);
    }

    // 显示刷新栏
    private void showRefreshState() {
        loadingBar.setVisibility(View.GONE);
        emptyBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        getListDelegate().getListView().setVisibility(View.GONE);
    }

    // 显示列表栏
    private void showListState() {
        loadingBar.setVisibility(View.GONE);
        emptyBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        getListDelegate().getListView().setVisibility(View.VISIBLE);
    }

    // 显示空栏
    private void showEmptyState() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        emptyBar.setVisibility(View.VISIBLE);
        // Unlike the other states, the list stays visible here, so its headers show above the
        // empty bar.
        getListDelegate().getListView().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLoadFailed() {
        // Any failure drops every song collected so far, not just the failed page.
        if (songs != null && songs.size() > 0) {
            songs.clear();
        }
        showRefreshState();
    }

    private boolean scrollToTopPending = false;

    private boolean firstPageLoaded = false;

    @Override
    protected void onLoadSucceeded() {
        if (scrollToTopPending) {
            scrollToTopPending = false;
            // Posted, so the jump to row 0 and the list switch happen after the current layout
            // pass.
            getListDelegate().getListView().post(new Runnable() {
                @Override
                public void run() {
                    getListDelegate().getListView().setSelection(0);//滚到头部
                    showListState();
                }
            });
        } else {
            if (tabType == 1 && !firstPageLoaded) {
                firstPageLoaded = true;
            }
            showListState();
        }
    }

    @Override
    protected void onLoadEmpty() {
        showEmptyState();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Redraws rows on resume so they reflect any change made while the fragment was in the
        // background.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected View createFooterView() {
        return null;
    }

    @Override
    public String getIdentifier() {
        // Uses the same tab-to-label mapping as loadData; an unknown tab gives a path with only
        // the first segment.
        MediaPathConstants.PathBuilder pathBuilder = MediaPathConstants.newPathBuilder();
        pathBuilder.addSegment("新歌首发");
        if (tabType == 1) {
            pathBuilder.addSegment("华语");
        } else if (tabType == 2) {
            pathBuilder.addSegment("欧美");
        } else if (tabType == 3) {
            pathBuilder.addSegment("日韩");
        }
        return pathBuilder.toString();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registerLocal call in onActivityCreated.
        super.onDestroyView();
        //注销会员状态变化的广播
        BroadcastUtils.unregisterReceiver(vipStateReceiver);
    }

    @Override
    public void onTitleMultiTap(View view) {
        // A multi-tap on the title scrolls the list back to the top.
        getListDelegate().scrollToTop();
    }

    @Override
    protected boolean handleSongsAt(KGSong[] kgSongs, int i) {
        return false;
    }

    @Override
    protected boolean handleSongs(KGSong[] kgSongs) {
        return false;
    }

    @Override
    public int getTab() {
        return tabType;
    }

    @Override
    public void setTab(int newTab) {
        // Switches tabType to the new tab before requesting it, so getTab, getIdentifier and the
        // invalid-flag check follow the new tab.
        tabType = newTab;
        requestData(newTab);
    }

    @Override
    protected int getRequestType() {
        // The request type always follows the current tab.
        return tabType;
    }

    @Override
    protected void onInitViews() {
    }

    @Override
    protected boolean isNetSongList() {
        return true;
    }

    @Override
    protected boolean isShowLoadingMore() {
        return true;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        adapter.notifyDataSetChanged();
        // Runs after the base update so the pinned header picks up the new main-page background.
        refreshHeaderSkin();
    }

    private void refreshHeaderSkin() {
        // Posted, so headerView has been laid out and getLocationInWindow returns its real
        // position.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                // If the header already has a skin drawable, only its background is swapped
                // instead of recomputing offsets.
                if (headerView.getBackground() instanceof SkinBackgroundDrawable) {
                    SkinBackgroundDrawable draw = (SkinBackgroundDrawable) headerView.getBackground();
                    draw.setSkinBackground(SkinEngine.getInstance().getPageBackground(SkinPage.MAIN));
                    draw.invalidateSelf();
                } else {
                    int[] overViewLocation = new int[2];
                    int headerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_bar_header_bg_height);
                    headerView.getLocationInWindow(overViewLocation);
                    // Only the vertical offset matters, so x is forced to 0.
                    overViewLocation[0] = 0;
                    // Below API 19 the status bar height is taken off the window y.
                    if (Build.VERSION.SDK_INT < 19) {
                        overViewLocation[1] -= DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
                    }
                    int sHeight = SkinEngine.getInstance()
                            .getPageBitmap(SkinPage.MAIN).getHeight();
                    int screenHeight = DisplayUtils.getScreenSize(KGCommonApplication
                            .getContext())[1];
                    // Maps screen y into skin-bitmap pixels. Example: bitmap height 1280 and
                    // screen height 1920 give a ratio of 0.667, so y 300 becomes 200 and a header
                    // height of 150 becomes 100.
                    overViewLocation[1] = (int) (overViewLocation[1] * (sHeight * 1.0f / screenHeight));
                    headerHeight = (int) (headerHeight * (sHeight * 1.0f / screenHeight));
                    SkinBackground background = SkinEngine.getInstance()
                            .getPageBackground(SkinPage.MAIN);
                    SkinBackgroundDrawable draw = new SkinBackgroundDrawable(
                            background, overViewLocation, headerHeight);
                    headerView.setBackgroundDrawable(draw);
                }
            }
        });
    }

    private int getTypeIcon(int type) {
        // Returns the same default icon for every type.
        int resId = R.drawable.playlist_default_icon;
        return resId;
    }
}

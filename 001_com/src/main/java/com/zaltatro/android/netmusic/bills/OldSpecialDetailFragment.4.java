package com.zaltatro.android.netmusic.bills;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListPageDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.musiczone.delegate.collect.CollectDelegate;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.CollectPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectView;
import com.zaltatro.android.netmusic.bills.widget.SpecialDetailView;
import com.zaltatro.android.netmusic.discovery.advertise.widget.DiscoveryBottomAdLayout;
import com.zaltatro.android.share.countersign.CountersignShareHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.NetworkUtil;
import com.zaltatro.common.event.ActionEvent;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.BackgroundThreadPool;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.helper.PlaylistShareUtil;
import com.zaltatro.framework.statistics.delegate.StatisticsDelegate;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.Repository;
import com.zaltatro.hw.biz.repo.impl.RepositoryImpl;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class OldSpecialDetailFragment extends DelegateFragment implements
        View.OnClickListener,
        ListPageDelegate.ListPageCallback,
        TitleBarDelegate.TitleBarCallback,
        CollectView,
        SkinTabView.OnTabClickListener {

    private ListView listView;
    private ListView albumListView;
    private View headerView;
    private View footerView;
    private View albumEmptyHeader;
    private String fromPage;
    private int listType;
    private int cloudListId;
    private long cloudUserId;
    private String creatorName;
    private String bannerUrl;
    private String createTime;
    private String albumIntro;
    private Playlist playlist;
    protected Repository repository;
    private MarqueeTextView marqueeTitle;
    private CollectDelegate collectDelegate;
    private SkinBasicTransIconBtn backButton;
    private int specialId;
    private int pageType;
    private DiscoveryBottomAdLayout bottomAdLayout;
    private TextView toastText;
    private TextView toastText2;
    private View localMusicImage;
    private TextView editTitleText;
    private View bottomBar;
    private View collectButton2;
    private View downloadAddButton;
    private View downloadButton;
    private View editCheckboxLayout;
    private CheckBox selectAllCheckBox;
    private View editBar;
    private View deleteButton;
    private View cancelButton;
    private View batchBar;
    private CollectPresenter collectPresenter;
    private View contentView3;
    private View collectContentView;
    private SpecialDetailView specialDetailView;
    private SpecialDetailView specialDetailView2;
    private View locationViewLayout;
    private int pendingFavoriteId;
    View pageView;
    private KGScrollRelateLayout scrollRelateLayout;
    private SkinMainFramLyout mainFrameLayout;
    private RelativeLayout topRelativeLayout;
    private LinearLayout infoLayout;
    private TextView tagText;
    private ImageView arrowIcon;
    private TextView timeText;
    private View shadowView;
    private StatisticsDelegate statisticsHelper;
    private View loadingBar;
    private PlaybackHandler playHandler;
    private int playlistId;
    private String playlistName;
    private String coverUrl2;
    private View editModeView;
    private int sourceType;
    private long listUserId;
    private int trackCount;
    private int listType2;
    private int listSource;
    private int versionCode;
    private boolean autoPlay;
    private boolean downloading;
    private boolean fromDiscovery;
    private GuestSpecialListEntity guestSpecialList;
    private String guestName;
    private int currentTab;
    private LayoutInflater inflater;
    private boolean isHeaderShown;
    private boolean isCollapsed;
    private boolean isBannerShown;
    private boolean albumFirstLoad;
    private boolean albumRefreshed;
    private boolean albumPending;
    private boolean albumSelected;
    private boolean fromWelfare;
    Long lastClickTime;
    private long lastActionTime;
    private long lastClickTime2;
    private int adCount;

    // Plays the pending song indexes once message 1 arrives.
    private static class PlaybackHandler extends Handler {
        private WeakReference<OldSpecialDetailFragment> fragmentRef;

        public PlaybackHandler(OldSpecialDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler holds the fragment only through a weak reference, so a queued message
            // does not keep a closed fragment alive. Only message 1 acts, and nothing happens once
            // the fragment has been collected.
            if (msg.what == 1 && fragmentRef != null && fragmentRef.get() != null) {
                // Each pending index is looked up in the adapter when the message is handled, so
                // the indexes must still match the adapter's rows at that time.
                for (Integer index : fragmentRef.get().pendingPlayIndexes) {
                    KGMusicForUI item = (KGMusicForUI) fragmentRef.get().songAdapter.getItem(index);
                    // A failed insert is only printed; the loop goes on with the remaining
                    // indexes.
                    try {
                        PlaybackServiceUtil.insertPlay(fragmentRef.get().getContext().getApplicationContext(),
                                item, false,
                                fragmentRef.get().getPagePath(), fragmentRef.get().getContext().getMusicFeesDelegate());
                    } catch (PlaybackException e) {
                        e.printStackTrace();
                    }
                }
                // The list is cleared after the loop, so each pending index is used once per
                // message, including indexes whose insert threw.
                fragmentRef.get().pendingPlayIndexes.clear();
            }
        }
    }

    private boolean isLinkSource() {
        Bundle bundle = getArguments();
        String from = bundle.getString("from");
        // True only when the "from" argument is exactly "linksource". A null or empty value gives
        // false.
        return !TextUtils.isEmpty(from) && from.equals("linksource");
    }

    private void initDetailViews() {
        specialDetailView = new SpecialDetailView(getActivity());
        specialDetailView2 = new SpecialDetailView(getActivity());
    }

    private void initTabState() {
        // Playlist info loads on a background thread while the tab switch below runs at once, so
        // switchTab cannot count on that info being loaded yet.
        BackgroundThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                OldSpecialDetailFragment.this.loadPlaylistInfo();
            }
        });
        // Tab 0 resets the header and banner flags, and tab 1 resets the album loading flags and
        // marks the album as selected. Any other value switches no tab.
        if (currentTab == 0) {
            isHeaderShown = false;
            isCollapsed = false;
            isBannerShown = false;
            switchTab(0);
        } else if (currentTab == 1) {
            albumFirstLoad = false;
            albumRefreshed = false;
            albumPending = false;
            albumSelected = true;
            switchTab(1);
        }
    }

    private void removeBottomAd() {
        getListDelegate().getListView().removeFooterView(bottomAdLayout);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (statisticsHelper != null && statisticsHelper.isReady()) {
            statisticsHelper.send();
        }
    }

    private void parseArguments() {
        // The repository is created here, so this must run before anything uses it.
        repository = new RepositoryImpl();
        Bundle bundle = getArguments();
        listType = bundle.getInt("list_id", 0);
        cloudListId = bundle.getInt("cloudListId", 0);
        cloudUserId = bundle.getLong("cloudUserId", 0);
        playlistName = bundle.getString("playlist_name");
        sourceType = getArguments().getInt("source_type");
        // "source_net_detail" is read only when source_type is 3. Otherwise fromPage keeps its
        // previous value.
        if (sourceType == 3) {
            fromPage = getArguments().getString("source_net_detail");
        }
        listUserId = getArguments().getLong("list_user_id");
        listType2 = getArguments().getInt("list_type");
        listSource = getArguments().getInt("list_source");
        creatorName = getArguments().getString("list_user_name");
        bannerUrl = getArguments().getString("intro");
        albumIntro = getArguments().getString("publish_time");
        coverUrl2 = getArguments().getString("extra_image_url");
        playlistId = getArguments().getInt("playlist_id", 0);
        versionCode = getArguments().getInt("versionCode");

        specialId = bundle.getInt("specialid");
        autoPlay = bundle.getBoolean("isauto_play", false);

        createTime = bundle.getString("create_time");
        pageType = bundle.getInt("type");
        guestName = bundle.getString("from_hash");
        // Keys checked with containsKey leave the field unchanged when absent. Other keys fall
        // back to 0, null or false.
        if (getArguments().containsKey("from_discovery")) {
            fromDiscovery = getArguments().getBoolean("from_discovery");
        }

        if (getArguments().containsKey("personal_center_list_data_")) {
            guestSpecialList = getArguments().getParcelable("personal_center_list_data_");
        }

        if (getArguments().containsKey("from_welfare")) {
            fromWelfare = getArguments().getBoolean("from_welfare");
        }

        if (getArguments().containsKey("welfare_taskid")) {
            pendingFavoriteId = getArguments().getInt("welfare_taskid");
        }

        if (DebugLog.isDebug) {
            DebugLog.debug("test", "传入数据---createListId=" + listType + ",listUserId=" + listUserId + ",listType=" + listType2 + ",mPlaylistId=" + playlistId);
        }
    }

    /**
     * specialDetailView, specialDetailView2, inflater, albumListView and scrollRelateLayout are
     * all dereferenced here, so they must be set before this runs.
     */
    private void initViews() {
        getTitleDelegate().setTitleMode(0);
        getTitleDelegate().setTitleVisible(false);
        removeViewFromSkinEngine(findViewById(R.id.common_title_bar));
        mainFrameLayout = (SkinMainFramLyout) findViewById(R.id.special_bar_header_list_edit);
        topRelativeLayout = (RelativeLayout) findViewById(R.id.viper_vip_buy_layout);
        infoLayout = (LinearLayout) findViewById(R.id.viper_vip_buy_right_layout);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViperUtils.openVipPage(OldSpecialDetailFragment.this.getContext(), "", "");
            }
        });
        tagText = (TextView) findViewById(R.id.viper_vip_buy_dec);
        arrowIcon = (ImageView) findViewById(R.id.viper_vip_buy_arrow);
        timeText = (TextView) findViewById(R.id.viper_vip_buy_text);
        shadowView = findViewById(R.id.viper_vip_view);
        marqueeTitle = (MarqueeTextView) findViewById(R.id.kg_marquee_title);
        adjustHeadLimit();
        loadingBar = findViewById(R.id.special_loading_bar);
        editModeView = findViewById(R.id.list_common_bar_header_editmode);
        editModeView.setVisibility(View.VISIBLE);
        toastText = (TextView) findViewById(R.id.toast_tv);
        toastText2 = (TextView) findViewById(R.id.toast_tv2);
        localMusicImage = findViewById(R.id.local_music_img);
        locationViewLayout = findViewById(R.id.special_location_view_layout);
        mainFrameLayout.setOnClickListener(this);
        editModeView.setOnClickListener(this);
        specialDetailView.setRefreshClickListener(this);
        specialDetailView2.setRefreshClickListener(this);
        headerView = inflater.inflate(R.layout.special_album_detail_song_empty_layout, null);
        footerView = inflater.inflate(R.layout.special_album_detail_song_empty_layout2, null);
        albumEmptyHeader = inflater.inflate(R.layout.special_album_detail_albummv_empty_layout, null);
        // Consumes clicks on the empty header so they do not reach the list
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        // The same empty header is added to albumListView and handed to both detail views as their
        // head view.
        albumListView.addHeaderView(albumEmptyHeader);
        specialDetailView.setHeadView(albumEmptyHeader);
        specialDetailView2.setHeadView(albumEmptyHeader);
        marqueeTitle.setText(playlistName);
        contentView3 = findViewById(R.id.kg_special_fragment_collect_view_group);
        collectContentView = contentView3.findViewById(R.id.kg_special_fragment_collect_content);
        initCollectBar();
        refreshLikeState();
    }

    /**
     * Removing before adding keeps the chosen view from being added twice when this runs more than
     * once. Only the view that matches the state is removed. The other one stays in the list.
     */
    private void setVipBarVisible(int state) {
        shadowView.setVisibility(state);
        topRelativeLayout.setVisibility(state);
        listView.removeHeaderView(state == View.VISIBLE ? headerView : footerView);
        listView.addHeaderView(state == View.VISIBLE ? headerView : footerView);
        if (state == View.VISIBLE) {
            updateVipBuyText();
        }
    }

    private void updateVipBuyText() {
        tagText.setText(getString(R.string.viper_vip_song_count, adCount));
        // The plain "开通会员" label appears when the VIP type is 1 or no welfare price exists.
        // Otherwise the welfare price is shown in the other colour.
        final boolean canUseWithUsed = NetworkUtil.getVipType() == 1 || !NetworkUtil.hasWelfarePrice();
        if (canUseWithUsed) {
            timeText.setText("开通会员");
            timeText.setTextColor(getResources().getColor(R.color.viper_vip_buy_dec_color));
            arrowIcon.setColorFilter(getResources().getColor(R.color.viper_vip_buy_dec_color));
        } else {
            timeText.setText(getString(R.string.viper_vip_buy_with_welfare_price, NetworkUtil.getWelfarePrice()));
            timeText.setTextColor(getResources().getColor(R.color.viper_vip_buy_text_color));
            arrowIcon.setColorFilter(getResources().getColor(R.color.viper_vip_buy_text_color));
        }
    }

    /**
     * Any VIP change hides the bar and puts the footer view in place. Nothing in this handler
     * shows the bar again.
     */
    public void onEventMainThread(ActionEvent event) {
        if (ActionEvent.ACTION_VIP_CHANGED.equals(event.action)) {
            setVipBarVisible(View.GONE);
        }
    }

    private void adjustHeadLimit() {
        // On API 19 and above the status bar height is taken off the head limit. For example, a
        // 200 px top limit with a 72 px status bar gives 200 - 72 + 1 = 129. Below 19 the limit is
        // left untouched.
        if (SystemUtils.getSdkVersion() >= 19) {
            int topOffset = getResources().getDimensionPixelSize(R.dimen.special_album_detail_head_top_limit);
            int statusbarheight = SystemUtils.getStatusBarHeight(KGCommonApplication.getContext());
            scrollRelateLayout.setLimitHeight(topOffset - statusbarheight + 1);
        }
    }

    public void initCollectBar() {
        collectButton2 = mainFrameLayout.findViewById(R.id.list_common_bar_header_randomplay);
        downloadAddButton = mainFrameLayout.findViewById(R.id.list_common_bar_header_download_addsong);
        downloadButton = mainFrameLayout.findViewById(R.id.list_common_bar_header_editmode);
        downloadButton.setVisibility(View.VISIBLE);
        downloadAddButton.setVisibility(View.VISIBLE);
        selectAllCheckBox = (CheckBox) mainFrameLayout.findViewById(R.id.bar_checkbox);
        editTitleText = (TextView) mainFrameLayout.findViewById(R.id.common_title_count_text);
        bottomBar = mainFrameLayout.findViewById(R.id.list_common_bar_header_cancel);
        editCheckboxLayout = mainFrameLayout.findViewById(R.id.common_editmode_bar_checkbox_layout);
        editBar = mainFrameLayout.findViewById(R.id.common_floater_view_bar_all_favorite);
        deleteButton = mainFrameLayout.findViewById(R.id.common_floater_view_bar_all_favorite_imagebutton);
        cancelButton = mainFrameLayout.findViewById(R.id.common_floater_view_bar_all_favorite_text);
        editBar.setVisibility(View.GONE);
        batchBar = mainFrameLayout.findViewById(R.id.list_common_bar_header_update_list);
        editCheckboxLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        editCheckboxLayout.setOnClickListener(this);
        collectButton2.setOnClickListener(this);
        downloadAddButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        editBar.setOnClickListener(this);
        batchBar.setOnClickListener(this);
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindPlayModeButton(collectButton2, getSourcePath());
        }
        // This runs last because it uses deleteButton, cancelButton, editBar and batchBar, which
        // are looked up above.
        updateFavoriteButton();
    }


    private void updateFavoriteButton() {
        // This hides downloadAddButton even though initCollectBar made it visible just before
        // calling here.
        downloadAddButton.setVisibility(View.GONE);
        // With at least one track and a logged-in user (id > 0), cancelButton shows and editBar is
        // not clickable. Otherwise deleteButton shows and editBar is clickable.
        if (trackCount > 0 && NetworkUtil.getUserId() > 0) {
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            editBar.setClickable(false);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            editBar.setClickable(true);
        }
        batchBar.setVisibility(View.GONE);
    }

    public void refreshLikeState() {
        // Source type 1 always gets the liked icon. Other sources need tracks and a logged-in
        // user.
        if (sourceType != 1 && (trackCount <= 0 || NetworkUtil.getUserId() <= 0L)) {
            setLikeIcon(false);
        } else {
            setLikeIcon(true);
        }
    }

    private void setLikeIcon(boolean isLike) {
        // When backButton is null, the icon is left unchanged.
        if (backButton != null) {
            if (isLike) {
                backButton.setImageResource(R.drawable.kg_playlist_func_like);
            } else {
                backButton.setImageResource(R.drawable.kg_playlist_func_dislike);
            }
        }
    }

    public void onCollectCountChanged(int count) {
        // This uses the same visibility rule as updateFavoriteButton, but with the given count
        // instead of trackCount.
        if (count > 0 && NetworkUtil.getUserId() > 0) {
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            editBar.setClickable(false);
            setLikeIcon(true);
            if (collectDelegate != null) {
                SpecialCollectUserModel ownerUserModel = new SpecialCollectUserModel();
                ownerUserModel.setUserId(NetworkUtil.getUserId());
                ownerUserModel.setNickname(NetworkUtil.getNickname());
                ownerUserModel.setAvatarUrl(NetworkUtil.getAvatarUrl());
                // The presenter's current user becomes the logged-in user here, or null in the
                // else branch. The comment page reloads only when isBillFeatureEnabled is true.
                collectPresenter.setCurrentUser(ownerUserModel);
                if (isBillFeatureEnabled()) {
                    loadCommentPage();
                }

            }

        } else {
            deleteButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            editBar.setClickable(true);
            setLikeIcon(false);
            if (collectDelegate != null) {
                collectPresenter.setCurrentUser((SpecialCollectUserModel) null);
                if (isBillFeatureEnabled()) {
                    loadCommentPage();
                }
            }
        }
    }

    @Override
    public void onShareClick(View shareClickView) {// 分享

        // Without a network connection the tap is ignored and shows no message.
        if (!SystemUtils.isNetworkAvailable(getActivity())) {
            return;
        }

        // Three 500 ms windows are checked: the last share tap, lastClickTime2 and lastActionTime.
        // Only the first is updated here, before the downloading check. A tap made while
        // downloading therefore still starts a new window.
        Long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 500) {
            return;
        }
        lastClickTime = currentTime;
        if (downloading) {
            return;
        }
        if (System.currentTimeMillis() - lastClickTime2 < 500) {
            return;
        }

        if (System.currentTimeMillis() - lastActionTime < 500) {
            return;
        }

        // The intro stays an empty string when no playlist is loaded.
        String intro = "";
        if (playlist != null) {
            intro = playlist.getIntro(0);
        }

        // There are three share paths. Source type 3 with a positive special id uses the
        // countersign share. Source 0 or 1 with list type 0, or any zero list user id or list id,
        // or list source 2, shares by the cloud ids. Everything else shares by the list user id
        // and list id.
        if (sourceType == 3 && specialId > 0) {
            CountersignShareHelper.share(getContext(), specialId,
                    PlaylistShareUtil.buildSpecialShareInfo(getContext(), specialId, playlistName, intro, "",
                            listUserId, listType, getSourcePath(), creatorName, guestName),
                    null, ViperUtils.getAppSource());
        } else if (((sourceType == 0 || sourceType == 1) && listType2 == 0)
                || listUserId == 0 || listType == 0 || listSource == 2) {
            PlaylistShareUtil.sharePlaylist(getContext(), playlistName, intro, "",
                    cloudUserId, cloudListId, getSourcePath());
        } else {
            PlaylistShareUtil.sharePlaylist(getContext(), playlistName, intro, "", listUserId,
                    listType, getSourcePath());
        }
    }

}

/*
 * Shows a playlist page with a collapsible header that holds a horizontal row of recommended
 * playlists, above four swipeable tabs of sub-pages. onActivityCreated wires the title and swipe
 * delegates, builds a handler on the work looper and one on the main thread, builds the tabs, then
 * posts message 1 so the work side fetches recommendations and the UI side fills or collapses the
 * header. Tapping play in the header stores the chosen playlist, message 2 on the work side
 * converts its songs, the UI side runs a fly animation and starts playback, and message 5 writes
 * the playlist into play history. The two handlers share state through this fragment's fields
 * (selectedPlayList, playSongs, recommPlayLists, pendingAction) instead of message payloads. A
 * local broadcast receiver refreshes the sub-pages' margins when the listen-part setting changes.
 */
package com.zaltatro.hw.app.fragment.repo.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.SingerScrollableLayout;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.repo.playlist.adapter.PlaylistHeadAdapter;
import com.zaltatro.hw.app.fragment.repo.playlist.protocol.SceneRecommendRepository;
import com.zaltatro.hw.app.fragment.repo.playlist.protocol.SceneRecommendSource;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.viper.R;
import com.zaltatro.android.common.widget.title.TitleAlphaHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnDelegateListener so the swipe delegate registered in onActivityCreated reports tab
 * and page changes back through onTabSelected and onPageSelected.
 */
public class ViperPlayListFragment extends DelegateFragment implements DelegateListener.OnDelegateListener {


    private HScrollFixRecyclerView headRecyclerView;
    private PlaylistHeadAdapter     headAdapter;


    /**
     * These three are created in onActivityCreated and are null before it; WorkHandler reads
     * protocol and repository when it handles message 1.
     */
    public HifiDataSource repository;
    public SceneRecommendSource protocol;
    public RequestManager requestManager;

    private View noNetworkLayout;
    private View networkTimeoutLayout;
    private View loadingView;
    private View playlistHeadView;

    private SingerScrollableLayout scrollableLayout;
    private WorkHandler workHandler;

    private UiHandler uiHandler;
    ListenPartReceiver listenPartReceiver;

    /**
     * One slot per tab, in the same order as tabTitles and tabTags; the array is created in
     * setupSwipeTabs, so any loop over it needs that call to have run.
     */
    private ViperPlayListSubFragment[] subFragments;

    /**
     * Replaced as a whole by the work handler's message 1 and read on the UI side by
     * refreshPlayLists.
     */
    private List<HiFiRepoRecommPlayList> recommPlayLists = new ArrayList<>();

    /**
     * tabTitles and tabTags are parallel arrays indexed by tab position, and tabCount must match
     * their length; the tags let getOrCreateSubFragment find restored child fragments.
     */
    private String[] tabTitles = new String[]{"HiFi精选", "私人动态", "VIP专享", "主题"};
    private int[] tabIndexes = new int[]{0, 1, 2, 3};
    private int tabCount = 4;
    private final String[] tabTags = new String[]{"tab_hifi_playlist", "tab_personal_playlist", "tab_vip_playlist", "tab_theme_playlist"};

    /**
     * Header height in pixels: 230dp after initViews, or 0 once hideHeadView runs because no
     * recommendations came back.
     */
    private int headHeight = 0;
    private SwipeDelegate.SwipeTabBuilder tabItems;
    private SwipeTabView swipeTabView;

    /**
     * Prefix for the file path given to each converted song in convertSongs.
     */
    public String storagePath;

    /**
     * Tab chosen when the tabs are first built; onTabSelected keeps it current.
     */
    public int currentTab = 0;

    public ViperPlayListFragment(){
        tabItems = new SwipeDelegate.SwipeTabBuilder();
    }


    /**
     * Both callbacks check login first and network second, and act only when the tag is the header
     * row's tag; the item is then cast to HiFiRepoRecommPlayList, so that tag must only come with
     * that type.
     */
    private PlayListItemListener headClickListener = new PlayListItemListener() {

        @Override
        public <Bean> void onOpenDetail(String from, View view, Bean item) {
            if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(getActivity());
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                showToast(R.string.no_network);
            } else {
                if ("歌单广场头部".equals(from)) {
                    HiFiRepoRecommPlayList playList = (HiFiRepoRecommPlayList) item;
                    openSpecialDetail(playList,from);
                    reportBillShow("歌单广场推荐",playList.title);
                }
            }
        }

        @Override
        public <Bean> void onPlayBills(String tag, View view, Bean item) {
            if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(getActivity());
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                showToast(R.string.no_network);
            } else {
                if ("歌单广场头部".equals(tag)) {
                    HiFiRepoRecommPlayList playList = (HiFiRepoRecommPlayList) item;
                    playBills(playList,view,tag);
                    reportBillClick("歌单广场推荐",playList.title);
                }
            }
        }
    };

    /**
     * 当前选中的播放列表
     */
    private HiFiRepoRecommPlayList selectedPlayList = null;

    /**
     * 待记录到数据库的歌单类型
     */
    private int pendingAction;

    /**
     * 播放时需要播放的歌曲列表
     */
    private List<KGSong> playSongs = new ArrayList<KGSong>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the inflated root's own layout_* attributes are ignored.
        View view = inflater.inflate(R.layout.viper_playlist_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read first because convertSongs builds song file paths from it.
        storagePath = ViperUtils.getPlayPath();

        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setTitle("歌单广场");
        getTitleDelegate().setLogoVisible(false);

        // Registered here and unregistered in onDestroy.
        registerListenReceiver();

        // Both handlers must exist before loadData posts message 1, and the work handler answers
        // through uiHandler.
        workHandler = new WorkHandler(getWorkLooper(), this);
        uiHandler = new UiHandler(this);

        protocol = new SceneRecommendRepository();
        repository = new HifiBillRepository(getContext());
        // Must be set before initViews, because initHeadRecycler passes requestManager to the
        // header adapter.
        requestManager = Glide.with(this);


        initViews();
        // The loading view stays up until the UI handler's message 1 calls refreshPlayLists.
        showLoadingState();
        // Needs scrollableLayout from initViews and fills subFragments, which the scroll callbacks
        // iterate.
        setupSwipeTabs(savedInstanceState);
        scrollableLayout.addHeadView($(R.id.kg_singer_head_layout));
        loadData();
    }

    private void initViews() {
        scrollableLayout = (SingerScrollableLayout) $(R.id.kg_singer_scroll_layout);
        loadingView = findViewById(R.id.loading_view);
        noNetworkLayout = findViewById(R.id.no_network_layout);
        networkTimeoutLayout = findViewById(R.id.network_timeout_layout);
        initHeadRecycler();

        scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int scrolledY, int maxY, int minY) {
                // Sub-list head scrolling is on only while the header is partly collapsed. For
                // example, with maxY 690, scrolledY 300 enables it, while 0 or 690 disables it.
                if (scrolledY > 0 && scrolledY < maxY) {
                    enableSubScroll();
                } else {
                    disableSubScroll();
                }
            }

            @Override
            public void onAction(MotionEvent evt, int scrolledY, int maxY, int minY) {
                // Each touch action first turns sub-list head scrolling off, then hands the event
                // to every tab fragment that exists.
                disableSubScroll();

                for (ViperPlayListSubFragment tabFragment : subFragments) {
                    if (tabFragment != null) {
                        tabFragment.onListMotion(evt, scrolledY, maxY, minY);
                    }
                }


            }
        });
        scrollableLayout.setInterceptWhenScrolling(false);
        TitleAlphaHelper.init();


        // For example, at density 3 this gives 690 px, which becomes the layout's max scroll.
        headHeight = DeviceUtils.dpToPx(getContext(), 230.0F);
        setHeadMaxHeight(headHeight);

        scrollableLayout.setOnCustomListener(new KtvScrollableLayout.OnCustomListener() {
            @Override
            public boolean canExceedMinY(int scrolledY, int maxY, int minY, float[] values) {
                // Returning false for every call keeps the scroll from going past minY.
                return false;
            }

            @Override
            public void onRealStop(int scrolledY, int maxY) {
            }
        });
    }

    public void setHeadMaxHeight(int headMaxHeight) {
        if (scrollableLayout != null) {
            scrollableLayout.setMaxY(headMaxHeight, true);
        }
    }

    /**
     * Iterates subFragments without a null check per slot, so every tab must already be built by
     * setupSwipeTabs.
     */
    public void disableSubScroll() {
        for (ViperPlayListSubFragment tabFragment : subFragments) {
            if (tabFragment.getTabListView() != null) {
                tabFragment.getTabListView().setHeadScroll(false);
            }
            tabFragment.onBillDataCleared();

        }
    }

    /**
     * Mirror of disableSubScroll: turns head scrolling back on and tells each tab its bill data is
     * ready.
     */
    public void enableSubScroll() {
        for (ViperPlayListSubFragment tabFragment : subFragments) {
            if (tabFragment.getTabListView() != null) {
                tabFragment.getTabListView().setHeadScroll(true);
            }
            tabFragment.onBillDataReady();
        }
    }

    /**
     * Builds the four tabs in index order, selects currentTab, and makes that tab's fragment the
     * layout's scrollable container.
     */
    private void setupSwipeTabs(Bundle savedInstanceState){
        getSwipeDelegate().setSwipeEnabled(true);
        // A limit equal to tabCount keeps all four pages attached, so loops over subFragments
        // reach pages that have views.
        getSwipeDelegate().setOffscreenPageLimit(tabCount);
        tabItems.getFragments().clear();
        tabItems.getTitles().clear();
        tabItems.getTags().clear();
        subFragments = new ViperPlayListSubFragment[tabCount];
        int selectTabPosition = currentTab;

        SwipeDelegate.SwipeTabBuilder swipeTabBuilder = new SwipeDelegate.SwipeTabBuilder();
        swipeTabBuilder.addTab(getOrCreateSubFragment(savedInstanceState, 0), tabTitles[0],
                tabTags[0]);
        swipeTabBuilder.addTab(getOrCreateSubFragment(savedInstanceState, 1), tabTitles[1],
                tabTags[1]);
        swipeTabBuilder.addTab(getOrCreateSubFragment(savedInstanceState, 2), tabTitles[2],
                tabTags[2]);
        swipeTabBuilder.addTab(getOrCreateSubFragment(savedInstanceState, 3), tabTitles[3],
                tabTags[3]);
        getSwipeDelegate().setTabs(swipeTabBuilder, selectTabPosition);
        getSwipeDelegate().selectTab(selectTabPosition, true);
        // onTabSelected and onPageSelected update this container as the page changes.
        scrollableLayout.getHelper().setCurrentScrollableContainer(subFragments[selectTabPosition]);
        scrollableLayout.addHeadView(swipeTabView);
    }

    /**
     * After a restore, the framework has already re-created the child fragment, so it is looked up
     * by tag. On a fresh start, the index selects the subclass, and the new page gets this
     * fragment's arguments plus a back reference to it.
     */
    private DelegateFragment getOrCreateSubFragment(Bundle savedInstanceState, int index){
        if (savedInstanceState != null) {
            subFragments[index] = (ViperPlayListSubFragment) getChildFragmentManager().findFragmentByTag(tabTags[index]);
        } else {
            switch (index){
                case(0):
                    subFragments[index] = new HiFiPlayListFragment();
                    break;
                case(1):
                    subFragments[index] = new PersonalPlayListFragment();
                    break;
                case(2):
                    subFragments[index] = new VIPPlayListFragment();
                    break;
                case(3):
                    subFragments[index] = new ThemePlayListFragment();
                    break;
                default:
                    break;

            }
            subFragments[index].setArguments(getArguments());
            subFragments[index].setPlayListFragment(this);
        }
        return subFragments[index];
    }



    /**
     * The adapter gets headClickListener, so header taps reach onOpenDetail and onPlayBills.
     */
    private void initHeadRecycler(){

        playlistHeadView = (View)findViewById(R.id.playlist_head_view);
        headRecyclerView = (HScrollFixRecyclerView)findViewById(R.id.playlist_rv);
        headAdapter = new PlaylistHeadAdapter(getContext(), requestManager,this.getLayoutInflater(),headClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        headRecyclerView.setLayoutManager(manager);
        headRecyclerView.setAdapter(headAdapter);
        // Keeps the parent from taking horizontal swipes, so the header row can scroll sideways
        // inside the vertical layout.
        headRecyclerView.setDisallowIntercept(true);
    }

    private void loadData() {
        workHandler.sendEmptyMessage(1);
    }


    /**
     * Weak reference plus the isAlive check keep queued messages from holding the fragment alive
     * or touching it after it dies.
     */
    private static class WorkHandler extends Handler {

        private final WeakReference<ViperPlayListFragment> frg;

        public WorkHandler(Looper l, ViperPlayListFragment f) {
            super(l);
            frg = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message message) {
            final ViperPlayListFragment fragment = frg.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (message.what) {
                case 1:
                {
                    // The fetch runs on the work looper. Removing the pending UI message 1 before
                    // posting leaves at most one refresh queued.
                    List<HiFiRepoRecommPlayList> recommPlayLists = fragment.protocol.getHiFiRecommendLists(
                            fragment.repository, 5, 9);
                    fragment.recommPlayLists = recommPlayLists;
                    fragment.uiHandler.removeMessages(1);
                    fragment.uiHandler.sendEmptyMessage(1);

                    break;
                }

                case 2:{
                    // arg1 carries the playlist id only for this log line; the playlist itself is
                    // read from selectedPlayList.
                    DebugLog.debug("linxiao", "MSG_PLAY_BILLS id:" + message.arg1);
                    if(fragment.selectedPlayList != null){
                        // Songs are converted here, off the UI handler. msg.obj is the tapped
                        // view, passed on as the animation's start point.
                        fragment.playSongs = fragment.convertSongs(fragment.selectedPlayList.hifiSongs);
                        Message msg = new Message();
                        msg.what = 2;//play bills and show animation.
                        msg.obj = message.obj;
                        fragment.uiHandler.removeMessages(2);
                        fragment.uiHandler.sendMessage(msg);
                    }
                    break;
                }
                case 5:
                {
                    // Writes history only for a bill-type action with a selected playlist. The
                    // song count comes from playSongs and the play time is the current time, and
                    // insertOrUpdatePlaylist adds the entry or updates it.
                    if (fragment.pendingAction == AlbumItem.TYPE_BILL
                            && fragment.selectedPlayList != null) {
                        AlbumItem item = new AlbumItem();
                        item.setListId(fragment.selectedPlayList.specialId);
                        item.setListName(fragment.selectedPlayList.title);
                        item.setAlbumType(2);
                        item.setSourceType(3);
                        item.setListImg(fragment.selectedPlayList.img);
                        item.setSpecialId(fragment.selectedPlayList.specialId);
                        item.setSpecialUser(fragment.selectedPlayList.specialUser);
                        item.setUserId(UserVipHelper.getUserId());
                        item.setListCount(fragment.playSongs.size());
                        item.setLastPlayTime(System.currentTimeMillis());
                        item.setType(AlbumItem.TYPE_BILL);
                        item.setSourceId(fragment.selectedPlayList.specialId);
                        PlaylistDao.insertOrUpdatePlaylist(item, true);
                    }
                }break;
            }

        }
    }






    /**
     * Loading state: only the loading view is visible.
     */
    private void showLoadingState() {
        scrollableLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        networkTimeoutLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Content state: only the scrollable layout is visible; the no-network and timeout layouts are
     * hidden in both shown states.
     */
    private void showContentState() {
        scrollableLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        networkTimeoutLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Setting the max height to 0 px leaves the header no scroll range.
     */
    private void hideHeadView() {
        playlistHeadView.setVisibility(View.GONE);
        headHeight = DeviceUtils.dpToPx(getContext(), 0.0F);
        setHeadMaxHeight(headHeight);
    }




    @Override
    public void onDestroy() {
        super.onDestroy();

        if (workHandler != null) {
            // Passing null removes every pending message and callback on that handler.
            workHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (listenPartReceiver != null) {
            BroadcastUtils.unregisterReceiver(listenPartReceiver);
        }
    }

    @Override
    public void onTabSelected(int index) {
        // The index is stored first so the tab view, the scroll container and the tracking event
        // all use the same tab.
        currentTab = index;
        if (swipeTabView != null) {
            swipeTabView.setCurrentItem(index);
        }
        if (scrollableLayout != null && index < subFragments.length) {
            scrollableLayout.getHelper().setCurrentScrollableContainer(subFragments[index]);
        }
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20219)
                .setSvar1("歌单广场").setSvar2(tabTitles[index]));
    }

    @Override
    public void onPageSelected(int index) {
        // Only the scroll container follows a swiped page here; currentTab changes only in
        // onTabSelected.
        if (scrollableLayout != null && index < subFragments.length) {
            scrollableLayout.getHelper().setCurrentScrollableContainer(subFragments[index]);
        }
    }

    @Override
    public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    private void refreshPlayLists() {
        // A non-empty list fills the header row. A null or empty list collapses the header. Both
        // paths end in the content state, so the loading view goes away once the fetch answers.
        if (recommPlayLists != null && recommPlayLists.size()!=0) {
            showContentState();
            // Re-creates the adapter only when initHeadRecycler's adapter is missing.
            if (headAdapter == null) {
                headAdapter = new PlaylistHeadAdapter(getContext(), requestManager,getLayoutInflater(),headClickListener);
                headRecyclerView.setAdapter(headAdapter);
            }
            headAdapter.setItems(recommPlayLists);
            headAdapter.notifyDataSetChanged();
        } else {
             hideHeadView();
             showContentState();
        }
    }

    /**
     * Sends tracking event 20216 for this page; the shown caller passes the playlist title as
     * position.
     */
    protected void reportBillClick(String source, String position){
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(),
                EasyTraceEvent.EVENT_20216).setSvar1("歌单广场").setSvar2(source).setAbsSvar3(position));
    }

    /**
     * Same as reportBillClick but sends event 20217.
     */
    protected void reportBillShow(String source, String position){
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(),
                EasyTraceEvent.EVENT_20217).setSvar1("歌单广场").setSvar2(source).setAbsSvar3(position));
    }

    /**
     * Removing first coalesces repeated calls into one pending history write.
     */
    public void reportPlayStat() {
        workHandler.removeMessages(5);
        workHandler.sendEmptyMessage(5);
    }


    /**
     * selectedPlayList and pendingAction are set before posting, because the work handler reads
     * them from the fields when message 2 runs. Removing pending message 2 means rapid taps leave
     * one conversion queued.
     */
    public void playBills(HiFiRepoRecommPlayList playList,View view,String tag) {
        if (playList != null) {
            selectedPlayList = playList;
            pendingAction = AlbumItem.TYPE_BILL;

            Message msg = new Message();
            msg.obj = view;
            msg.arg1 = selectedPlayList.specialId;
            workHandler.removeMessages(2);
            msg.what = 2;
            workHandler.sendMessage(msg);
            if (getContext() != null) {
                showToast(R.string.more);
            }
        }
    }

    /**
     * Returns a new list, empty for null or empty input. Each song's file path is storagePath, a
     * slash and the playlist title, so "/p" and "Jazz" give "/p/Jazz".
     */
    private List<KGSong> convertSongs(List<HifiSong> hifiSongs){
        List<KGSong> playSongs = new ArrayList<>();

        if(hifiSongs == null || hifiSongs.size() == 0){
            return playSongs;
        }

        for(HifiSong hifiSong : hifiSongs){
            KGSong song = HifiProtocol.hifiSongToKGSong(hifiSong);
            if(selectedPlayList != null){
                song.setFilePath(storagePath + "/" + selectedPlayList.title);
            }
            playSongs.add(song);
        }
        return playSongs;
    }

    /**
     * Does nothing when Bill.fromRecommPlayList yields null. Otherwise it passes the bill's id,
     * name, owner and counts to SpecialDetailFragment in a new bundle.
     */
    private void openSpecialDetail(HiFiRepoRecommPlayList billItem,String from) {
        Bill bill = Bill.fromRecommPlayList(billItem);

        if(bill == null) return;

        Bundle bundle = new Bundle();
        bundle.putInt("title_key", 19);
        bundle.putInt("activity_index_key", 39);
        bundle.putInt("list_id", bill.getCollectionId());
        bundle.putString("playlist_name", bill.getCollectionName());
        bundle.putInt("source_type", 3);
        bundle.putString("source_net_detail", "search");
        bundle.putLong("list_user_id", bill.getUserId());
        bundle.putString("list_user_name", bill.getUserName());
        bundle.putInt("list_type", 2);
        bundle.putInt("specialid", bill.getCollectionId());
        bundle.putString("global_collection_id", bill.getGlobalCollectionId());
        bundle.putBoolean("from_discovery", true);
        bundle.putInt("play_count", bill.getCollectCount());
        bundle.putInt("collect_count", bill.getCollectCount());
        // This writes into this fragment's own arguments, not into the bundle handed to the detail
        // page.
        getArguments().putString("key_custom_identifier", "歌单");
        startFragment(SpecialDetailFragment.class,bundle);
    }

    /**
     * 试听片段设置变化时，刷新各子页面的边距
     */
    private void registerListenReceiver() {
        listenPartReceiver = new ListenPartReceiver(this);
        IntentFilter listenPartFilter = new IntentFilter();
        // The action string must match the one checked in ListenPartReceiver.onReceive.
        listenPartFilter.addAction("com.zaltatro.android.music.listen_part_changed");
        BroadcastUtils.registerLocal(listenPartReceiver, listenPartFilter);
    }

    private void updateSubViewMargins(){
        // Tabs are visited in index order, and the loop ends at the first empty slot.
        if(subFragments == null) return;
        for(ViperPlayListSubFragment subFragment : subFragments){
            if(subFragment == null) return;
            subFragment.updateViewMargin();
        }
    }


    /**
     * The no-looper constructor binds to the looper of the thread that creates it;
     * onActivityCreated creates it, so messages run on that thread.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<ViperPlayListFragment>
                frg;

        public UiHandler(ViperPlayListFragment f) {
            frg = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message message) {
            // A page left while the work thread fetched has no views left: its answer can arrive
            // after onDestroy cleared this queue.
            final ViperPlayListFragment fragment = frg.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (message.what) {
                case 1:
                {
                    fragment.refreshPlayLists();
                    break;
                }
                case 2:{
                    // Plays only when songs were converted and the fragment still has a context
                    // and an activity.
                    if (fragment.playSongs != null && fragment.playSongs.size() > 0
                            && fragment.getContext() != null && fragment.getActivity() != null) {
                        // The songs are copied to an array before the animation, so a later
                        // message 2 replacing playSongs cannot change this playback.
                        final KGSong[]  songs  = new KGSong[fragment.playSongs.size()];
                        fragment.playSongs.toArray(songs);
                        FlyAnimationUtil.flyFromCenterX(fragment.getContext(), (View) message.obj, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                // Playback starts at index 0 once the animation ends, and
                                // reportPlayStat then queues the history write as message 5.
                                PlaybackServiceUtil.playAll(fragment.getContext(), songs, 0, -3L,
                                        fragment.getContext().getPagePath(), fragment.getContext().getMusicFeesDelegate(), true);

                                fragment.reportPlayStat();
                            }
                        });

                    }

                    break;
                }
            }
        }
    }


    /**
     * The generic item type lets one listener serve any adapter; the implementation casts the item
     * based on the tag.
     */
    public interface PlayListItemListener {
        public <Bean> void onOpenDetail(String from,View view, Bean item);
        public <Bean> void onPlayBills(String tag,View view, Bean item);
    }

    /**
     * Static with a weak reference, so a registration that outlives the fragment does not keep it
     * alive.
     */
    static class ListenPartReceiver extends BroadcastReceiver {
        private final WeakReference<ViperPlayListFragment> fragmentRef;

        public ListenPartReceiver(ViperPlayListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ViperPlayListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Checks the action again even though the filter has only this one action.
            if ("com.zaltatro.android.music.listen_part_changed".equals(intent.getAction())) {
                fragment.updateSubViewMargins();
            }
        }
    }
}

/*
 * Shows one user's playlists in a RecyclerView, with three header views above them: a recent-week
 * ranking, a counts block and a follow/comment action bar. initView builds the headers and the
 * adapter, wires the click handlers and starts loadPlaylists, which reads lists on an io thread
 * and updates the adapter on the main thread. In owner mode the first load also appends the user's
 * published song lists. Headers are attached to the adapter only when a LongValueHolder event for
 * this userId arrives. Local broadcasts and GuestPlaylistEvent keep the list current, and
 * onDestroyView undoes each registration.
 */
package com.zaltatro.android.userCenter.newest;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.a.ParamStatReport;
import com.zaltatro.android.app.player.comment.UserCommentFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudPlayListFragment;
import com.zaltatro.android.mymusic.playlist.SpecialIdTraceTask;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.recentweek.GuestRecentWeekRankListFragment;
import com.zaltatro.android.ugc.enity.UgcSongList;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.ugc.history.UgcHistoryPage;
import com.zaltatro.android.ugc.history.remote.SongListHistoryFetcher;
import com.zaltatro.android.ugc.task.SongListUploadTask;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.android.userCenter.GuestCloudMusicListFragment;
import com.zaltatro.android.userCenter.event.GuestPlaylistEvent;
import com.zaltatro.android.userCenter.guesthead.GuestActionView;
import com.zaltatro.android.userCenter.guesthead.GuestGoodHeader;
import com.zaltatro.android.userCenter.guesthead.RecentWeekHeadView;
import com.zaltatro.android.userCenter.guestpage.GuestUserinfoTingCloudAdapter;
import com.zaltatro.android.userCenter.newest.event.LongValueHolder;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人页 - 歌单
 */
public class UserCenterSongListFragment extends
        UserCenterBaseFragment {

    /**
     * Single adapter that holds the header views, the playlists and the empty, error and loading
     * flags; it is created in initView and most methods dereference it without a null check, so
     * they must run after initView.
     */
    private GuestUserinfoTingCloudAdapter adapter4;

    /**
     * Replaced by each successful getPlaylists result and extended in place by loadCloudPlaylists;
     * onEventMainThread(LongValueHolder) hands this same list back to the adapter.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();

    private RecentWeekHeadView headView; // 排行榜
    private GuestGoodHeader infoView;
    private GuestActionView actionView;

    /**
     * Created in initView; openPlaylist stores the entity of the last opened list here under a key
     * that includes userId.
     */
    private CacheManager playlistCache;
    /**
     * Two-step gate between initView and onGuestInfoLoaded: whichever runs first only sets it, and
     * the second one calls reloadData. Example: if guest info arrives before the view exists,
     * onGuestInfoLoaded sets it and returns, then initView sees true and reloads.
     */
    private boolean firstLoadDone = false;
    /**
     * Makes loadCloudPlaylists run at most once per fragment instance, on the first completed
     * owner-mode loadPlaylists, whether that load succeeded or not.
     */
    private boolean defaultListLoaded = false;

    /**
     * Assigned in registerCloudReceiver and unregistered in onDestroyView.
     */
    private BroadcastReceiver updateReceiver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.kg_newest_usercenter_child_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be stored before initView, which looks up the RecyclerView through rootView.
        this.rootView = view;

        initView();

    }

    /**
     * Registers this fragment for the onEventMainThread callbacks; any exception is printed and
     * swallowed, so a failed registration leaves the fragment running without event updates.
     */
    private void registerEventBus() {
        try {
            EventBusKeys.register(getClass().getClassLoader(), UserCenterSongListFragment.class.getName(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports a tab-show event every time the tab becomes visible; svar1 carries one of two
        // fixed labels that tell guest mode from owner mode.
        if (isVisibleToUser ) {
            BackgroundServiceUtil.trackTask((new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.USER_CENTER_SONG_LIST_TAB_SHOW))
                    .setSvar1(isGuestMode() ? "客态" : "主态"));
        }

        if (isVisibleToUser && dataLoaded) {
        }
    }

    private void initView() {
        registerEventBus();

        // Fetched before any click can happen, because openPlaylist writes to it without a null
        // check.
        playlistCache = CacheManager.get(KGCommonApplication.getContext(), "personal_center_playing_list_data");

        // rootView, recyclerView and userId are fields of UserCenterBaseFragment.
        recyclerView = rootView.findViewById(R.id.kg_usercenter_child_recyclerview);

        // 排行
        headView = new RecentWeekHeadView(getContext(), getUserName(), userId);

        // All three header views must exist before bindCallbacks and initStatistics, which
        // dereference them without checks.
        infoView = new GuestGoodHeader(getContext(), userId);

        // 关注模块
        actionView = new GuestActionView(getContext(), userId, getUserName());

        // Each callback reads userId and getUserName() at click time, not at binding time.
        bindCallbacks();

        initStatistics();

        // Registered here and undone in onDestroyView; the receiver holds the fragment only
        // weakly.
        registerCloudReceiver();

        // 用户歌单组展示
        adapter4 = new GuestUserinfoTingCloudAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter4);
        // The int the adapter reports to onItemClick is used directly as the index for getPlaylist
        // in openPlaylist.
        adapter4.setListener(new GuestUserinfoTingCloudAdapter.OnPlaylistClickListener() {
            @Override
            public void onItemClick(View v, int viewType) {
                openPlaylist(viewType);
            }

            @Override
            public void onRefresh() {
                // A pull-to-refresh without a network connection returns before any load starts.
                if (!NetworkUtils.ensureNetworkAvailable(getActivity())) {
                    return;
                }
                loadPlaylists();
            }
        });

        // Starts the asynchronous playlist load; its result arrives later on the main thread,
        // after initView has returned.
        loadPlaylists();

        // Shows only cached header data, and only in owner mode; the network refresh comes from
        // reloadData.
        loadDataIfVisible();

        // 视图与用户信息都就绪后才整体刷新
        if (firstLoadDone) {
            reloadData();
        } else {
            firstLoadDone = true;
        }
        // dataLoaded is a base-class flag that marks the first setup as done.
        dataLoaded = true;

    }

    private void bindCallbacks() {

        // Opens the recent-week ranking for this userId; isMySelf is always passed as false from
        // here, whatever the mode.
        headView.setClickListener(new RecentWeekHeadView.ItemClickListener() {
            @Override
            public void onItemClick() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isMySelf", false);
                bundle.putLong("targetId", userId);
                bundle.putString("targetName", getUserName());
                startFragment(GuestRecentWeekRankListFragment.class, bundle);
                BackgroundServiceUtil.trackTask((new EasyTraceTask(getContext(), EasyTraceIds.USER_CENTER_RECENT_WEEK_CLICK))
                        .setSvar1(isGuestMode() ? "客态" : "主态"));
            }
        });

        infoView.setListener(new GuestGoodHeader.GoodHeaderListener() {
            @Override
            public void onMoreClick() {
                BackgroundServiceUtil.trackTask((new EasyTraceTask(getContext(), EasyTraceIds.USER_CENTER_GOOD_HEADER_CLICK)));
                // Besides the navigation call, reports a click event without mode labels.
                NavigationUtils.startMyAssetFromCenter(UserCenterSongListFragment.this, true);

            }
        });

        actionView.setActionListener( new GuestActionView.GuestActionListener() {
            @Override
            public void onPrimaryClick() {
                // Marks the button as clicked before the action runs; primary passes true and
                // secondary passes false as the fourth argument, and both pass true as the last
                // one, where reloadData passes false.
                actionView.markClicked();
                UserCenterStatusHelper.reservedAction(UserCenterSongListFragment.this, isGuestMode(), getHostType(), true, true);
            }

            @Override
            public void onCommentClick() {
                // Opens the comment page for the viewed user, keyed by nickname and id.
                Bundle bundle = new Bundle();
                bundle.putString("key_nickname", getUserName());
                bundle.putLong("key_user_Id", userId);
                startFragment(UserCommentFragment.class, bundle);
            }

            @Override
            public void onSecondaryClick() {
                UserCenterStatusHelper.reservedAction(UserCenterSongListFragment.this, isGuestMode(), getHostType(), false, true);
            }
        });
    }

    /**
     * Pushes the guest's display name and the mode into the two headers' titles; getGuestInfo()
     * must already return non-null here, since it is dereferenced directly.
     */
    public void initStatistics() {

        headView.setListName(getGuestInfo().getName(), isGuestMode());
        infoView.setTitle(getGuestInfo().getName(), isGuestMode());

    }

    public void loadDataIfVisible() {

        // Guest mode skips every cached header load.
        if (isGuestMode()) {
            return;
        }

        infoView.showCounts(userId);

        headView.loadCachedWeek(userId);

        // Follow status is shown only for guest info of version 1; other versions leave the action
        // view without cached status.
        if (actionView != null && getGuestInfo().getVersion() == 1) {
            actionView.loadCachedStatus(userId);
        }
    }

    /**
     * Network refresh of the headers, reached either from initView or from onGuestInfoLoaded
     * through the firstLoadDone gate.
     */
    public void reloadData() {

        // A null headView means initView has not run yet, so the headers cannot be filled.
        if (headView == null) {
            return;
        }

        // Good info is loaded only in owner mode, as in loadDataIfVisible; the recent week is
        // loaded in both modes.
        if (!isGuestMode()) {
            infoView.loadGoodInfo(userId);
        }

        headView.loadRecentWeek(userId);

        if (actionView != null) {
           // Version 1 loads the follow status directly; any other version goes through
           // UserCenterStatusHelper with both flags false, the form that no click handler uses.
           if (getGuestInfo().getVersion() == 1) {
               actionView.loadStatus(userId, getUserName());
           } else {
               UserCenterStatusHelper.reservedAction(this, isGuestMode(), getHostType(), false, false);
           }
        }
    }

    @Override
    public void onGuestInfoLoaded(GuestUserInfoEntity guestInfo) {
        if (!firstLoadDone) {
            firstLoadDone = true;
            return;
        }
        reloadData();
    }

    /**
     * Headers are attached only here, when the posted value equals this fragment's userId; the
     * list header is always added, the fans header only in owner mode and the follow header only
     * for version 1, then the current playlists are reset with the second argument false, where
     * showPlaylists passes true.
     */
    public void onEventMainThread(LongValueHolder valueHolder) {
        if (valueHolder != null && (valueHolder.value == userId)) {
            adapter4.setListHeader(headView);

            if (!isGuestMode()) {
                adapter4.setFansHeader(infoView);
            }

            if (getGuestInfo().getVersion() == 1) {
                adapter4.setFollowHeader(actionView);
            }

            adapter4.setPlaylists(playlists, false);
            adapter4.notifyDataSetChanged();
        }
    }

    /**
     * 加载歌单
     */
    private void loadPlaylists() {
        // When the config switch is off, no load happens and the adapter's empty-state flag is set
        // instead.
        if (isCloudEnabled()) {

            // In guest mode the end state is shown before loading, and only takes effect while the
            // adapter has no items.
            if (isGuestMode()) {
                showEndState();
            }

            // getPlaylists runs on an io thread; the second map runs on the main thread, so fields
            // and the adapter are changed only there.
            Subscription s = Observable.just(new Object())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, ArrayList<Playlist>>() {
                        @Override
                        public ArrayList<Playlist> call(Object integer) {
                            return getPlaylists();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<ArrayList<Playlist>, Object>() {
                        @Override
                        public Object call(ArrayList<Playlist> result) {
                            // A null result is treated as a network failure: toast plus error
                            // state, and the previous playlists field is kept.
                            if (result != null) {
                                playlists = result;
                                showPlaylists(result);
                            } else {
                                showToast(R.string.no_network);
                                showErrorState();
                            }

                            // Runs even when result was null, so a failed first load still starts
                            // the published-list fetch, and later reloads never start it again.
                            if (!isGuestMode() && !defaultListLoaded) {
                                defaultListLoaded = true;
                                loadCloudPlaylists();
                            }

                            return null;
                        }
                    })
                    .subscribe();

            // Kept in the inherited statistics collection, as loadCloudPlaylists does with its own
            // subscription.
            statistics.add(s);
        } else {
            showLoadingState();
        }
    }

    /**
     * Fetches published song lists with type 1 on an io thread and appends them to the current
     * playlists on the main thread; a null result, meaning failure, changes nothing and shows
     * nothing.
     */
    private void loadCloudPlaylists() {
        Subscription s = Observable.just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, ArrayList<Playlist>>() {
                    @Override
                    public ArrayList<Playlist> call(Object integer) {
                        // Called off the main thread, so fetchPlaylists, including its adapter
                        // call, runs on the io scheduler.
                        return fetchPlaylists(1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ArrayList<Playlist>, Object>() {
                    @Override
                    public Object call(ArrayList<Playlist> result) {
                        if (result != null) {
                            playlists.addAll(result);
                            showPlaylists(playlists);
                        }

                        return null;
                    }
                })
                .subscribe();

        statistics.add(s);
    }

    /**
     * Turns one page of upload tasks from SongListHistoryFetcher into Playlist objects; every task
     * on the page must be a SongListUploadTask or the cast throws ClassCastException.
     */
    public ArrayList<Playlist> fetchPlaylists(int type) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        // Requests page 1 of the given type with the argument 3; the returned page is dereferenced
        // without a null check.
        UgcHistoryPage page = SongListHistoryFetcher.fetchSongList(1, type, 3);

        if (page.tasks != null) {

            // The published total goes to the adapter before success is checked, so a failed page
            // can still update this count.
            adapter4.setPublishedCount(page.totalCount);

            for (UgcTask task : page.tasks) {
                UgcSongList item = ((SongListUploadTask) task).getCollection();
                Playlist list = new Playlist();
                list.setName(item.getName());
                list.setSongCount(item.getAudioCount());
                // The long id is narrowed to int, so ids outside the int range wrap, e.g.
                // 4294967297L becomes 1.
                list.setMusicLibId((int) item.getSongListId());
                list.setIconUrlTemplate(item.getImg());
                // An add time that does not parse becomes 0; a parsed value above the int range
                // wraps on the cast.
                list.setCreateTime((int) StringUtils.parseLong(item.getAddTime(), 0L));
                list.setIntroduction(item.getIntro());
                list.setStatus(item.getReviewed());

                playlists.add(list);
            }

            playlists.size();
        }

        // Any success code other than 1 discards the converted items and returns null, which
        // callers treat as failure.
        if (page.success != 1) {
            return null;
        }

        return playlists;
    }

    /**
     * Reads the viewed user's cloud playlists in guest mode or the local database lists in owner
     * mode, then moves the favorite list to index 0 and the default list to index 1.
     */
    private ArrayList<Playlist> getPlaylists() {
        ArrayList<Playlist> lists;
        if (isGuestMode()) {
            // 客态
            lists = CloudPlaylistManager.fetchPlaylists(userId);
        } else {
            // 主态
            lists = KGPlayListDao.getPlaylistsWithFavorite(2, true);
        }

        // With zero or one list there is nothing to reorder. Example: [A, Default, B, Fav] becomes
        // [Fav, A, Default, B] after the first move and [Fav, Default, A, B] after the second.
        if (lists != null && lists.size() > 1) {
            Playlist favoriteList = null;
            Playlist defaultList = null;
            for (Playlist list : lists) {
                // Names are matched against string resources, so the match follows the current
                // locale's strings; if two lists share a name, the last one found wins.
                if (KGCommonApplication.getContext().getString(R.string.kg_my_cloud_playlist_default_list).equals(list.getName())) {
                    defaultList = list;
                }

                if (KGCommonApplication.getContext().getString(R.string.kg_navigation_my_fav).equals(list.getName())) {
                    favoriteList = list;
                }
            }

            if (favoriteList != null) {
                lists.remove(favoriteList);
                lists.add(0, favoriteList);
            }

            // This runs after the favorite move; without a favorite list, [A, Default, B] stays as
            // it is because Default is reinserted at index 1.
            if (defaultList != null) {
                lists.remove(defaultList);
                lists.add(1, defaultList);
            }
        }

        return lists;
    }

    /**
     * 显示歌单
     */
    private void showPlaylists(ArrayList<Playlist> playlists) {
        // A null list is ignored, which leaves the adapter's current content on screen.
        if (playlists != null) {
            placeholder();
            if (!isGuestMode()) {
                adapter4.setPendingRefresh(userId);
            } else {
                adapter4.setPendingRefresh(userId);
            }
            // The exposure events below read counts from the adapter, so they must follow
            // setPlaylists. They fire on every call, so an owner's first load can report twice:
            // once for the local lists and again after the published lists are appended.
            adapter4.setPlaylists(playlists, true);
            if (adapter4.getCreatedCount() > 0) { // 曝光创建歌单
                BackgroundServiceUtil.trackTask((new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.USER_CENTER_CREATED_LIST_SHOW)));
            }

            if (adapter4.getTingCount() > 0) { // 曝光收藏歌单
                BackgroundServiceUtil.trackTask((new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.USER_CENTER_COLLECTED_LIST_SHOW)));
            }
        }
    }

    /**
     * Sets the adapter's empty-state flag and redraws; loadPlaylists calls it when the cloud-list
     * switch is off.
     */
    @Override
    public void showLoadingState() {
        adapter4.setEmptyState(true);
        adapter4.notifyDataSetChanged();
    }

    @Override
    public void showErrorState() {
        // Sets the adapter's error flag; loadPlaylists calls it when getPlaylists returns null.
        adapter4.setErrorState(true);
        adapter4.notifyDataSetChanged();
    }

    @Override
    public void showEndState() {

        // Sets the adapter's loading flag only when it holds no items, so existing content is not
        // replaced.
        if (CollectionUtils.isEmpty(adapter4.getItems())) {
            adapter4.setLoadingState(true);
            adapter4.notifyDataSetChanged();
        }
    }

    private void placeholder() {
    }

    private boolean isCloudEnabled() {
        // Only a config value of exactly 1 enables loading; any other value disables it.
        return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamShowOtherCloudlist) == 1;
    }

    /**
     * Routes a click on adapter index id to a detail page. Owner lists with page size 1 return
     * early to SpecialDetailFragment. Every other case builds a GuestSpecialListEntity, caches it,
     * then opens MyCloudMusicListFragment for the owner, SpecialDetailFragment or
     * AlbumDetailFragment for guest lists with a nonzero original special id, or else
     * GuestCloudMusicListFragment.
     */
    public void openPlaylist(int id) {
        if (adapter4.getPlaylist(id) != null) {
            Playlist info = adapter4.getPlaylist(id);

            if (info == null) {
                return;
            }
            if(!isGuestMode() && info.getPageSize() == 1){
                Bundle bundle = new Bundle();

                GuestSpecialListEntity playListEntity = new GuestSpecialListEntity();
                playListEntity.setUserId(userId);
                playListEntity.setCloudListId(info.getCloudId());
                // List type 4 matches the page-size-1 mapping used for the other cases further
                // down.
                playListEntity.setListType(4);

                bundle.putInt("activity_index_key", 19);
                bundle.putInt("specialid", info.getSpecialId());
                bundle.putString("global_collection_id", info.getGlobalId());
                bundle.putInt("source_type", 3);
                bundle.putInt("list_time", 2);
                bundle.putParcelable("personal_center_list_data_", playListEntity);
                startFragment(SpecialDetailFragment.class, bundle);
                return;
            }

            GuestSpecialListEntity playListEntity = new GuestSpecialListEntity();
            playListEntity.setUserId(userId);
            playListEntity.setCloudListId(info.getCloudId());

            // Created lists (type 0) map to entity type 1 and report their special id with the
            // mode label; collected lists (type 1) map to entity type 2.
            if (info.getListType() == 0) {
                BackgroundServiceUtil.trackTask((new EasyTraceTask(getApplicationContext(), EasyTraceIds.USER_CENTER_CREATED_LIST_CLICK))
                        .setSvar2(String.valueOf(info.getSpecialId()))
                        .setSvar1(isGuestMode() ? "客态" : "主态"));
                playListEntity.setListType(1);
            }

            if (info.getListType() == 1) {
                BackgroundServiceUtil.trackTask((new EasyTraceTask(getApplicationContext(), EasyTraceIds.USER_CENTER_COLLECTED_LIST_CLICK)));
                playListEntity.setListType(2);

                // An extra trace is sent only for source 3 lists whose creator is the viewed user.
                if (info.getSource() == 3 && this.userId == info.getCreateUserId()) {
                    BackgroundServiceUtil.trackTask(new SpecialIdTraceTask(EasyTraceIds.USER_CENTER_SPECIAL_CLICK)
                            .setSpecialId(info.getOriginalSpecialId()));
                }

            }

            // Overrides the mapping above; owner-mode lists with page size 1 already returned, so
            // this only applies in guest mode.
            if(info.getPageSize() == 1){
                playListEntity.setListType(4);
            }

            // Overwrites the previous entry for this user; for userId 42 the key is
            // personal_center_list_data_42.
            playlistCache.put("personal_center_list_data_" + userId, playListEntity);

            // If the playlist id is negative or the cloud id is not positive, nothing opens; only
            // the trace and cache steps above take effect.
            if (info.getPlaylistId() >= 0 && info.getCloudId() > 0) {
                Bundle bundle = new Bundle();

                int listSource = info.getSource();
                int specialId = info.getOriginalSpecialId();
                if (!isGuestMode()) {

                    // Starts an APM measurement under the given key and tags it with a tab code
                    // derived from the list type and name.
                    ApmModel.create().begin("42127");
                    ApmModel.create().addBusinessParam("42127", "tab",
                            ParamStatReport.toFavoriteCode(info.getListType(), info.getName()));

                    Bundle tempBundle = MyCloudPlayListFragment.buildPlaylistArgs(info);
                    tempBundle.putBoolean("from_personal_center", true);
                    tempBundle.putParcelable("personal_center_list_data_", playListEntity);
                    startFragment(MyCloudMusicListFragment.class, tempBundle);
                } else if (specialId != 0) {
                    if (1 == listSource || 3 == listSource) {
                        bundle.putInt("activity_index_key", 19);
                        bundle.putString("title_key",  info.getName());
                        bundle.putInt("list_id", info.getPlaylistId());
                        bundle.putInt("playlist_id", info.getPlaylistId());
                        bundle.putString("playlist_name", info.getName());
                        bundle.putInt("source_type", 3);

                        bundle.putLong("list_user_id", info.getCreateUserId());
                        bundle.putInt("list_type", 2);
                        bundle.putInt("specialid", specialId);
                        bundle.putString("global_collection_id", info.getGlobalId());
                        // 云歌单
                        bundle.putInt("cloudListId", info.getCloudId());
                        bundle.putLong("cloudUserId", info.getCreateUserId());
                        bundle.putString("playlist_name", info.getName());
                        bundle.putInt("list_source", listSource);
                        bundle.putParcelable("personal_center_list_data_", playListEntity);

                        startFragment(SpecialDetailFragment.class, bundle);
                    } else if (2 == listSource) { // 专辑
                        bundle.putString("time", info.getPublishTime());
                        bundle.putString("singer", info.getCreateUserName());
                        // The cover URL passes through DisplayUtils.getSizedImageUrl, starting
                        // from the icon URL for argument -1.
                        bundle.putString("imageurl", DisplayUtils.getSizedImageUrl(getContext(), info.getIconUrl(-1), 1, true));
                        bundle.putString("mTitle", info.getName());
                        bundle.putString("mTitleClass", info.getName());
                        bundle.putLong("singerid", info.getCreateUserId());
                        bundle.putInt("albumid", specialId);
                        bundle.putParcelable("personal_center_list_data_", playListEntity);
                        startFragment(AlbumDetailFragment.class, bundle);
                    }
                } else {
                    // 普通歌单相关参数
                    bundle.putInt("playlist_id", info.getCloudId());
                    bundle.putString("playlist_name", info.getName());
                    bundle.putInt("list_source", listSource);

                    bundle.putInt("list_type", info.getListType());

                    bundle.putString("list_intro", info.getIntroduction());

                    // list_user_name is written several times; the last write wins. Created lists
                    // (type 0) get the viewed user's name, others the creator's, and either of the
                    // two fixed names switches back to the user's name when the creator is this
                    // userId.
                    bundle.putString("list_user_name", info.getCreateUserName());
                    if (info.getListType() == 0) {
                        bundle.putString("list_user_name", getUserName());
                    } else {
                        bundle.putString("list_user_name", info.getCreateUserName());
                    }

                    if ("我喜欢".equals(info.getName())
                            || "默认收藏".equals(info.getName())) {
                        if (userId == info.getCreateUserId()) {
                            bundle.putString("list_user_name", getUserName());
                        }
                    }
                    bundle.putInt("list_size", info.getSongCount());
                    bundle.putInt("listType", info.getListType());
                    bundle.putLong("list_user_id", info.getCreateUserId());
                    bundle.putString("list_user_pix_path", info.getIconUrl(0));
                    bundle.putString("list_user_pix_path_source", info.getIconUrl(-1));
                    bundle.putLong("userid", userId);

                    // 客态独有参数
                    bundle.putInt("versioncode", info.getVersion());
                    bundle.putInt("create_list_id", info.getPlaylistId());
                    // Prefers the guest info name and falls back to getUserName() when guest info
                    // is null or its name is empty.
                    bundle.putString("list_owner_nick_name", getGuestInfo() != null && !TextUtils.isEmpty(getGuestInfo().getName()) ? getGuestInfo().getName() : getUserName());
                    bundle.putString("tags", info.getTagStr());
                    bundle.putBoolean("flag_new_instance", true);
                    // Logs both ids in debug builds only, to tell the created-list id from the
                    // cloud id.
                    if (DebugLog.isDebug) {
                        DebugLog.log("usercenter_test_ting", "传入数据---createListId="+info.getPlaylistId() +",mPlaylistId="+ info.getCloudId());
                    }

                    bundle.putParcelable("personal_center_list_data_", playListEntity);
                    startFragment(GuestCloudMusicListFragment.class, bundle);
                }
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes registerEventBus, although registration went through EventBusKeys.
        EventBus.getDefault().unregister(this);
        BroadcastUtils.unregisterReceiver(updateReceiver);
        // initView creates all three views together, so a non-null headView means the other two
        // exist as well.
        if (headView != null) {
            headView.release();
            infoView.release();
            actionView.release();
        }
    }

    /**
     * Syncs one playlist's song count from an event. It is ignored while the adapter is empty or
     * when the event is for another user, and it stops at the first list with a matching id whose
     * count differs. Example: event list 7 with count 12 against stored count 10 sets 12 and
     * redraws; a stored count of 12 causes no redraw.
     */
    public void onEventMainThread(GuestPlaylistEvent event) {
        if (event == null || adapter4 == null || adapter4.getItems() == null || adapter4.getItems().size() <= 0)
            return;

        if (event.getUserId() != userId) {
            return;
        }

        int size = adapter4.getListSize();
        int listId = event.getListId();
        long mCount = event.getCount();

        boolean needUpdate = false;
        for (int i = 0; i < size; ++i) {
            Playlist list = adapter4.getPlaylist(i);
            if (list != null) {
                if (list.getPlaylistId() == listId && list.getSongCount() != mCount) {
                    // The long count is narrowed to int on assignment.
                    list.setSongCount((int) mCount);
                    needUpdate = true;
                    break;
                }
            }
        }

        if (needUpdate) {
            adapter4.notifyDataSetChanged();
        }
    }

    /**
     * Listens on the local broadcast channel for the five list-change actions; onReceive reacts to
     * each of them the same way.
     */
    private void registerCloudReceiver() {
        updateReceiver = new CloudListReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.update_list_success_refresh");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.viper.update_playlist");
        filter.addAction("com.zaltatro.viper.cloud_update_coverpic_success");
        filter.addAction("com.zaltatro.viper.cloud_playlist_updateed");
        BroadcastUtils.registerLocal(updateReceiver, filter);
    }

    /**
     * Static and holding only a WeakReference, so a registered receiver does not keep the fragment
     * in memory; a cleared reference or a fragment that is not alive is skipped.
     */
    static class CloudListReceiver extends BroadcastReceiver {

        private WeakReference<UserCenterSongListFragment> fragmentRef;

        public CloudListReceiver(UserCenterSongListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            UserCenterSongListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;

            String action = intent.getAction();
            // These five strings are the same actions the filter registers, so every delivered
            // broadcast passes this check.
            if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)
                    || "com.zaltatro.viper.update_playlist".equals(action)
                    || "com.zaltatro.viper.cloud_update_coverpic_success".equals(action)
                    || "com.zaltatro.viper.action.update_list_success_refresh".equals(action)
                    || "com.zaltatro.viper.cloud_playlist_updateed".equals(action)
            ) {
                // 主人模式再处理
                if (!fragment.isGuestMode()) {
                    // Reloads only the base playlists: defaultListLoaded is already true, so
                    // loadCloudPlaylists is not run again and the published lists appended earlier
                    // are replaced along with the old list.
                    fragment.loadPlaylists();
                }
            }

        }

    }

}

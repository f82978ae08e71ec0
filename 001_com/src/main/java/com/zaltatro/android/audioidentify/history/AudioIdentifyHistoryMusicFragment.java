/*
 * Shows the stored history records in a list and lets the user play, delete, clear, share,
 * download and queue each entry. On activity creation it builds the adapter and the location
 * delegate, registers a local broadcast receiver, and then asks a HistoryRepository to load. The
 * repository answers on the main thread through onDataLoaded, onDataAdded, onDataUpdated and
 * onHistoryCleared, and each of these replaces the adapter's data. Deletions and the clear-all
 * action pass through a confirmation dialog before they reach the data source. The playingFromList
 * flag separates a song change started by a tap in this list from song changes made elsewhere.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.audioidentify.adapter.IdentifyHistoryAdapter;
import com.zaltatro.android.audioidentify.event.FavoriteFlag;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.kpi.FlagTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 描述：听歌识曲历史页面
 */
public class AudioIdentifyHistoryMusicFragment extends
        AudioIdentifyHistoryBaseFragment implements AbsListView.OnScrollListener,
        HistoryListener, LocationViewDelegate.LocationViewHost {
    /**
     * Kept as a field because the fly-animation callback reads it after onItemClick has returned.
     * It is rebuilt on each tap of a song that is not the current one.
     */
    private KGMusic[] playlist;
    /**
     * The same object is passed to enableLocationViewDeleagate. It is also kept here so
     * onScrollStateChanged can set its scrolling flag.
     */
    private LocationViewDelegate.LocalLocationDelegate listDelegate;

    /**
     * Scroll position changes are ignored; only scroll state changes update the location view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Stays null until onActivityCreated, which is why onDestroyView checks it before calling
     * release.
     */
    private HistoryDataSource dataSource;

    /**
     * Order matters here. super runs the base initViews, so listView exists before the scroll
     * listener is set. The adapter must exist before the location delegate wraps it. loadHistory
     * runs last because its callback uses the adapter, listView and the location delegate.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTitleBar();
        // The third argument receives an Integer row position whenever the adapter asks to delete
        // a row. It goes to deleteAt, which still asks for confirmation.
        adapter = new IdentifyHistoryAdapter(this, new MenuItemListener(), new Action1() {
            @Override
            public void call(Object o) {
                onDeleteRequested(((Integer) o));
            }

            public void onDeleteRequested(Integer position) {
                deleteAt(position);
            }
        });
        adapter.getMusic(0);
        listView.setOnScrollListener(this);
        // The repository gets this fragment as its listener, so every result comes back through
        // the HistoryListener methods below.
        dataSource = new HistoryRepository(this);
        listDelegate = new LocationViewDelegate.LocalLocationDelegate(listView, adapter);
        enableLocationViewDeleagate(listDelegate, this, 1);
        enableRxLifeDelegate();
        getLocationViewDeleagate().init();
        registerReceiver();
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
        dataSource.loadHistory();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().post(new FavoriteFlag(true));
    }

    /**
     * enableTitleDelegate and initDelegates must run before getTitleDelegate is used. The custom
     * text action starts the clear-all path.
     */
    private void setupTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setTitleRes(R.string.audio_identify_history);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setCustomText("清空");
        getTitleDelegate().setCustomTextVisible(true);
        getTitleDelegate().setCustomTextListener(new TitleBarDelegate.CustomTextListener() {
            @Override
            public void onCustomTextClick(View view) {
                // A position of -1 selects clear-all in deleteItem; the 0L song id is not read on
                // that path.
                deleteItem(-1, 0L);
            }
        });
    }


    /**
     * 删除歌曲（position 为 -1 时删除全部），song_id 为 long 型的 fileid
     */
    @Override
    public void deleteItem(final int position, final long song_id) {
        // For a single song the message reads the display name from the record's music, so that
        // record must exist and carry music when the dialog opens.
        MessageDialog dlg = new MessageDialog(getContext());
        dlg.setTitle("删除音乐");
        if (position == -1) {
            dlg.setMessage("你确定删除所有歌曲?");
        } else {
            dlg.setMessage("你确定删除歌曲 '" + adapter.getMusic(position).getMusic().getDisplayName() + "'?");
        }
        dlg.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // These checks run when the user confirms, not when the dialog opens, so they see
                // any data that changed while the dialog was showing.
                if (adapter.getCount() == 0) {
                    showToast(R.string.audio_identify_no_music);
                } else {
                    if (position == -1) {
                        dataSource.clearHistory();
                    } else if (position < adapter.getCount()) {
                        dataSource.deleteSong(song_id, position);
                    }
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dlg.show();
    }

    /**
     * Undoes the registrations made in onActivityCreated. release drops the repository's listener,
     * so a load or delete that finishes after this point does not touch the adapter.
     */
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastUtils.unregisterReceiver(musicChangeReceiver);
        EventBus.getDefault().unregister(this);
        if (dataSource != null) {
            dataSource.release();
        }
    }

    /**
     * True from a tap that starts list playback until the next metachanged broadcast. While it is
     * true, that broadcast only redraws the rows instead of moving the list to the playing song.
     */
    private boolean playingFromList = false;


    private BroadcastReceiver musicChangeReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (adapter != null) {
                    // A song changed from somewhere else, so the playing song is located in the
                    // current list. A null list is replaced by an empty one.
                    if (!playingFromList) {
                        getLocationViewDeleagate().locate(
                                adapter.getMusicList() != null ? adapter
                                        .getMusicList() : new ArrayList<KGMusicForUI>(),
                                true,
                                false, getSourcePath(), false);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Reset after every metachanged broadcast, so only the first song change after a
                // tap counts as coming from the list.
                playingFromList = false;
            } else if (action
                    .equals("com.zaltatro.viper.action.download_complete")
                    || action.equals("com.zaltatro.viper.action.cache_complete")
                    || action.equals("com.zaltatro.viper.clear_song_cache")) {
                if (DebugLog.enabled)
                    DebugLog.e("Halvard", "frash");
                // Download and cache changes reload the whole history, and the result arrives
                // through onDataAdded.
                dataSource.refreshHistory();
            } else if ("android.intent.action.cloudmusic.success"
                    .equals(intent.getAction())) {
            } else if ("com.zaltatro.viper.action.vip_state_change"
                    .equals(intent.getAction())) {
                // Replays the add-to-playlist dialog after a VIP state change. The snapshot is
                // stored under this class name by the add-to menu item, so only songs cached by
                // this screen are used. Clearing the cache afterwards makes each snapshot replay
                // once.
                SearchResultCache.SearchSnapshot queryResult = SearchResultCache.getInstance()
                        .getCachedResult();
                if (queryResult != null
                        && queryResult.getQuery().equals(
                        AudioIdentifyHistoryMusicFragment.this.getClass().getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(),
                            queryResult.getSongs(), -1L, new CloudDialogCallback() {
                                @Override
                                public void onComplete() {

                                }
                            }, requestTag);
                    SearchResultCache.getInstance().clearCachedResult();
                }
            }
        }

    };

    /**
     * Built from this instance's hash code. It is passed with the favorite, add-to-playlist and
     * replayed dialog requests made from this fragment.
     */
    private final String requestTag = String.valueOf(hashCode());

    /**
     * Registered through BroadcastUtils.registerLocal and unregistered in onDestroyView.
     */
    private void registerReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.zaltatro.android.music.metachanged");

        iFilter.addAction("com.zaltatro.viper.action.download_complete");
        iFilter.addAction("com.zaltatro.viper.action.cache_complete");

        iFilter.addAction("android.intent.action.cloudmusic.success");

        iFilter.addAction("com.zaltatro.viper.clear_song_cache");

        iFilter.addAction("com.zaltatro.android.music.listchanged");

        iFilter.addAction("com.zaltatro.viper.action.vip_state_change");

        BroadcastUtils.registerLocal(musicChangeReceiver, iFilter);
    }

    /**
     * Also refreshes the location view whenever the empty state changes. The null check covers the
     * case where no location delegate is enabled.
     */
    protected void setEmptyState(boolean isEmpty) {
        super.setEmptyState(isEmpty);
        if (getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().refresh();
        }
    }

    /**
     * Called once after the first load. The adapter and the row click listener are attached to the
     * list only here, so the list stays without an adapter until this load completes.
     */
    @Override
    public void onDataLoaded(ArrayList<MusicHunterRecord> musicList,
                             ArrayList<KGMusicForUI> uiMusicList) {

        adapter.setData(musicList);
        adapter.setMusicList(uiMusicList);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new SongClickListener());
        listView.setVisibility(View.VISIBLE);
        setEmptyState(adapter.getCount() == 0);

        getLocationViewDeleagate().locate(adapter.getMusicList(), true, true, getSourcePath(), false);
    }

    /**
     * Called with the result of refreshHistory. It replaces the data and redraws the rows but
     * leaves the empty state as it was.
     */
    @Override
    public void onDataAdded(ArrayList<MusicHunterRecord> musicList,
                            ArrayList<KGMusicForUI> uiMusicList) {

        adapter.setData(musicList);
        adapter.setMusicList(uiMusicList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called after a single delete. It also updates the empty state, so deleting the last row
     * shows the empty view.
     */
    @Override
    public void onDataUpdated(ArrayList<MusicHunterRecord> musicList,
                              ArrayList<KGMusicForUI> uiMusicList) {

        adapter.setData(musicList);
        adapter.setMusicList(uiMusicList);
        adapter.notifyDataSetChanged();
        setEmptyState(adapter.getCount() == 0);
    }

    /**
     * Empties the adapter's own lists directly instead of waiting for new lists from the
     * repository.
     */
    @Override
    public void onHistoryCleared() {
        adapter.clearData();
        adapter.clearMusicList();
        adapter.notifyDataSetChanged();
        setEmptyState(true);
    }

    /**
     * A tap on the location button locates the playing song. Only the last argument differs from
     * the call made at load time.
     */
    @Override
    public void onLocationClick(View anchor) {
        getLocationViewDeleagate().locate(adapter.getMusicList(), true, true, getSourcePath(), true);
    }

    /**
     * Any state other than idle counts as scrolling. The location view is recomputed on every
     * state change.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (getLocationViewDeleagate() != null) {
            if (scrollState == SCROLL_STATE_IDLE) {
                listDelegate.setScrolling(false);
            } else {
                listDelegate.setScrolling(true);
            }
            getLocationViewDeleagate().updateLocation(adapter.getMusicList(), getSourcePath());
        }
    }

    /**
     * Records a statistic, then opens the confirmation dialog with the record's id. The menu
     * delete item follows the same path.
     */
    private void deleteAt(int position) {
        StatisticsDispatcher.dispatch(new FlagTask(getActivity(), 24));
        deleteItem(position, adapter.getMusic(position).getId());
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. All rows are redrawn when
     * the network changes.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getThisPage() {
        return 11;
    }

    /**
     * Handles taps on history rows.
     */
    class SongClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, final View view,
                                final int position, long id) {
            // Ignores taps that arrive when the list is empty or the position is out of range, and
            // taps on records without music.
            if (adapter == null || adapter.getCount() == 0
                    || position < 0 || position >= adapter.getCount())
                return;
            MusicHunterRecord record = adapter.getMusic(position);
            if (record == null || record.getMusic() == null)
                return;
            KGMusic info = record.getMusic();

            // Without the service flag, only songs that have a local copy can play; any other song
            // opens the login dialog instead.
            if (!UserVipHelper.isServiceFlag()
                    && !ScanUtil.hasLocalCopy(info)) {
                DisplayUtils.showLoginDialog(getActivity());
                return;
            }
            info.setSourceType(3);

            // Tapping the song that is already current toggles pause and play, and leaves
            // playingFromList unchanged.
            if (PlaybackServiceUtil.isCurrentSong(info)) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
            } else {
                // The array holds the adapter's own KGMusicForUI objects, so the source id, type
                // and path stamped here stay on those list entries.
                List<KGMusicForUI> list = adapter.getMusicList();
                playlist = new KGMusic[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    playlist[i] = list.get(i);
                    playlist[i].setSourceId("12");
                    playlist[i].setSourceType(3);
                    playlist[i].setSourcePath(getSourcePath());
                }
                UserVipHelper.setPlaySource("听歌识曲历史页面");

                // Playback starts only when the animation finishes, and the tapped position is
                // used as the start index.
                FlyAnimationUtil.flyFromLeftEdge(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationFinished() {
                        PlaybackServiceUtil.playAll(getApplicationContext(),
                                playlist, position, -3L, getPagePath(),
                                getContext().getMusicFeesDelegate());
                    }
                });
                StatisticsDispatcher.dispatch(new FlagTask(getActivity(), 25));
                // Set now, before the animation ends and playAll runs, so the metachanged
                // broadcast caused by this playback finds it true.
                playingFromList = true;
            }
        }
    }

    /**
     * Handles the actions in a row's popup menu. Each action first needs a record with music at
     * the given position.
     */
    class MenuItemListener implements MenuItemActionListener {
        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
            int id = item.getItemId();

            // Only the download branch reassigns this value.
            boolean singleBuy = true;
            if (adapter.getMusic(position) == null
                    || adapter.getMusic(position).getMusic() == null)
                return;
            // Every action below works on this converted song, which carries source type 3.
            KGSong song = adapter.getMusic(position).getMusic().toKGSong();

            song.setSourceType(3);

            UserVipHelper.setPlaySource("听歌识曲历史页面");

            if (id == R.id.pop_rightmenu_fav) { // like
                MyFavUtils.getInstance().addFavorite(getPageKey(), song.toKGMusic(), requestTag, getContext().getMusicFeesDelegate());
            } else if (id == R.id.pop_rightmenu_addto) { // add to
                if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                    return;
                }
                List<KGSong> playSongs = new ArrayList<KGSong>();
                song.setSourcePath(getSourcePath());
                playSongs.add(song);
                // The receiver's vip_state_change branch looks for exactly this snapshot, stored
                // under this class name.
                SearchResultCache.getInstance().setCachedResult(
                        new SearchResultCache.SearchSnapshot(AudioIdentifyHistoryMusicFragment.this.getClass().getName(), KGMusic
                                .fromSongs(playSongs)));
                KGSystemUtil.addToPlayList((AbsBaseActivity) getActivity(),
                        song, -1L, requestTag);
                StatisticsDispatcher.dispatch(new FlagTask(getActivity(), 27));

            } else if (id == R.id.pop_rightmenu_shareto) { // shareto
                if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                    return;
                }
                StatisticsDispatcher.dispatch(new FlagTask(getActivity(), 28));
                MusicHunterRecord record = adapter.getMusic(position);
                if (record == null)
                    return;
                // shareId comes from the record. sourcePath is set only when the page path is not
                // empty.
                ShareSong shareSong = ShareSong.fromSong(song);
                shareSong.statTab = 25;
                shareSong.shareExtra = record.getShareExtra();
                shareSong.shareId = record.getShareId();
                String pagePath = getSourcePath();
                if (!TextUtils.isEmpty(pagePath)) {
                    shareSong.sourcePath = pagePath;
                }
                // Sharing is gated by the network check, like add-to.
                shareSong.shareId = adapter.getMusic(position).getShareId();
                shareSong.statSource = "10";
                shareSong.statExtra = "1";
                ShareHelper.shareSongCounterSign(getActivity(), shareSong);
            } else if (id == R.id.pop_rightmenu_download // download
                    || id == R.id.pop_rightmenu_download_fee
                    || id == R.id.pop_rightmenu_single_buy) {
                // All three download items need the service flag and open the login dialog without
                // it.
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }
                // For example, pop_rightmenu_download gives false and pop_rightmenu_single_buy
                // gives true.
                singleBuy = (id == R.id.pop_rightmenu_single_buy);
                StatisticsDispatcher.dispatch(new FlagTask(getActivity(), 26));
                // The download fields are filled from the song's own hash and file size before the
                // song is handed to the download selector.
                song.setDownloadHash(song.getHash());
                song.setDownloadFileSize(song.getFileSize());
                if (song != null) {
                    song.setSearchSource(10012);
                    String savePath = SDcardManager
                            .resolvePath("/viper/down_c/default/");
                    downloadMusicWithSelector(song, savePath, singleBuy);
                }
            } else if (id == R.id.pop_rightmenu_info) {
                StatisticsDispatcher.dispatch(new FlagTask(getActivity(), 29));
                KGSong kgsong = adapter.getMusic(position).getMusic()
                        .toKGSong();
                ConfirmDialogHelper.showScannedMusicConfirmDialog(
                        kgsong.toKGMusic(), AudioIdentifyHistoryMusicFragment.this);
            } else if (id == R.id.pop_rightmenu_delete) {
                StatisticsDispatcher.dispatch(new FlagTask(getActivity(), 24));
                // Deletes through the same confirmation dialog as deleteAt, using the record's id.
                long fileId = adapter.getMusic(position).getId();
                deleteItem(position, fileId);
            } else if (id == R.id.pop_rightmenu_playlater) {
                // Playing next needs the service flag, just like playback of songs without a local
                // copy.
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(),
                        EasyTraceIds.SONG_LIST_MORE_PLAY_NEXT).setSource("歌曲列表更多菜单-下一首播放")
                        .setFt("歌曲列表更多-下一首播放"));
                FlyAnimationUtil.flyToMenu(getContext(), view);
                PlaybackServiceUtil.addSong(getContext()
                        .getApplicationContext(), song, false, getPagePath(),
                        getContext().getMusicFeesDelegate());
            }
        }
    }

}

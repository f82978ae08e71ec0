package com.zaltatro.android.netmusic.bills;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.PlayHistory;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.playlist.AddToPlaylistFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistSongAdapter;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryAdProtocol;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.NetworkUtil;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.utils.AsyncExecutor;
import com.zaltatro.common.utils.RandomUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlayHistoryDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayTrace;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.ui.view.ViperMagazineBottomLayout;
import com.zaltatro.hw.biz.repo.SpecialRepository;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Detail screen for a special's song list. It handles the header buttons (download, comment, play
 * all, favourite, shuffle, edit, update), playback of single items and the magazine and ad
 * footers.
 */
public class OldSpecialDetailFragment extends DelegateFragment implements View.OnClickListener, ListDelegate.ListCallback, EditModeDelegate.EditModeCallback, com.zaltatro.android.netmusic.bills.special.collect.view.CollectView, SkinTabView.OnTabSelectedListener {
    private ListView listView;
    private ViperMagazineBottomLayout magazineBottomLayout;
    private ListView albumListView;
    private View headerView;
    private View footerView;
    private int listType;
    private long cloudUserId;
    private String creatorName;
    private String remark;
    private String weburl;
    /*用于保存播放列表*/
    private Playlist playlist;
    protected SpecialRepository repository;
    private com.zaltatro.android.musiczone.protocol.CollectProtocol.CollectResult collectDelegate;
    private com.zaltatro.android.netmusic.bills.special.comment.SpecialCommentHelper commentHelper;
    private int billId;
    private int specialId;
    private boolean forceRefresh;
    private boolean hasFooterLoaded;
    private DiscoveryAdProtocol.AdInfo adInfo;
    private CountDownTimer adCountDownTimer;
    private boolean adTimerStarted;
    private boolean autoPlay;
    private long favoriteCount;
    View contentView;
    private MagazineEntity magazineEntity;
    com.zaltatro.common.dialog8.popdialogs.PopDialog popDialog;
    private com.zaltatro.framework.statistics.delegate.StatisticsDelegate statisticsHelper;
    private PlaylistSongAdapter songAdapter;
    private View emptyView;
    private String coverUrl;
    private int playlistId;
    private String playlistName;
    private String coverUrl2;
    private Context appContext;
    private View bottomView;
    private int currentPage;
    private final List<KGMusicForUI> musicList;
    private int sourceType;
    private long listUserId;
    private int trackCount;
    private int listType2;
    private int listSource;
    private int versionCode;
    private boolean downloading;
    private boolean isLoggedIn;
    private boolean favoriteFlagSet;
    private boolean isImageLoaded;
    Long lastClickTime;
    private long lastActionTime;
    private ViperMagazineBottomLayout.MagazineBottomListener magazineListener;
    private final Handler uiHandler;
    private long lastClickTime2;

    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep a closed
     * fragment alive. Messages that arrive after the fragment is collected are ignored.
     */
    private static class PlaybackHandler extends Handler {
        private WeakReference<OldSpecialDetailFragment> fragmentRef;

        public PlaybackHandler(OldSpecialDetailFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1: play every queued index, then clear the queue
            if (msg.what == 1 &&
                    fragmentRef != null && fragmentRef.get() != null) {
                Integer idx;
                // Each queued index is looked up in the adapter when the message is handled, not
                // when it was queued.
                for (Iterator iterator = fragmentRef.get().pendingPlayIndexes.iterator(); iterator.hasNext(); ) {
                    idx = (Integer) iterator.next();
                    KGMusicForUI mFU = (KGMusicForUI) fragmentRef.get().songAdapter.getItem(idx);

                    // A PlaybackException on one song is logged and the loop moves on, so the
                    // remaining indexes still get played.
                    try {
                        PlaybackServiceUtil.playSingleMusic(fragmentRef.get().getContext().getApplicationContext(), mFU, false, fragmentRef.get().getPagePath(), fragmentRef.get().getContext().getMusicFeesDelegate());
                    } catch (com.zaltatro.common.exception.PlaybackException e) {
                        e.printStackTrace();
                    }
                }

                // The queue is cleared only after every index has been tried.
                fragmentRef.get().pendingPlayIndexes.clear();
            }
        }
    }

    @Override
    public void onClick(View v) {
        com.zaltatro.framework.statistics.easytrace.task.ClickTraceUtil.traceClick(v.getId(), getSourcePath());
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.bill_detail_layout_down:
                // Stamped before the guards below, so even a tap that gets ignored counts as the
                // latest action.
                lastActionTime = System.currentTimeMillis();
                // Taps are dropped while a download is running, or if they come within 500 ms of
                // either click timestamp.
                if (downloading || System.currentTimeMillis() - lastClickTime2 < 500
                        || System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                // Blocks the button itself for another 500 ms on top of the timestamp check.
                SystemUtils.disableQuickClick(v, 500);
                if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
                    {
                        showToast(R.string.no_network);
                        return;
                    }
                }


                // Downloads only when the adapter has songs. The click trace below is sent either
                // way.
                if (songAdapter != null && songAdapter.getDatas() != null && songAdapter.getDatas().size() > 0) {
                    String path = StoragePaths.resolve("/viper/down_c/default/");
                    KGMusic[] downloadSongs = new KGMusic[songAdapter.getDatas().size()];
                    // Every item is cast to KGMusic and tagged with the same source type before
                    // the whole array goes to the selector.
                    for (int i = 0, downloadSongsLength = downloadSongs.length; i < downloadSongsLength;
                            i++) {
                        downloadSongs[i] = (KGMusic) songAdapter.getDatas().get(i);
                        downloadSongs[i]
                                .setSourceType(10008);
                    }
                    downloadMusicWithSelector(
                            downloadSongs,
                            path);
                    NetworkUtil.setDownloadSource("歌单");
                }
                BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(KGApplication.getContext(),
                        com.zaltatro.framework.statistics.easytrace.TraceEvents.CLICK_DOWNLOAD
                ).setSource(getSourcePath()));
                break;
            case R.id.bill_detail_layout_comment:
                Bundle extra = new Bundle();
                // Falls back to the "playlist_name" argument, or "" if that is absent, when the
                // field has not been filled yet.
                String specialName = TextUtils.isEmpty(playlistName) ? getArguments().getString("playlist_name", "") : playlistName;
                // Cover, id and the from-special flag are attached only once a playlist is loaded.
                // The comment page still opens keyed by billId without them.
                if (playlist != null) {
                    extra.putString("special_cover", com.zaltatro.android.share.countersign.util.CoverUrlUtil.resolve(coverUrl2));
                    extra.putString("special_name", specialName);
                    extra.putLong("special_id", specialId);
                    extra.putBoolean("is_from_special", true);
                }
                commentHelper.openComment(String.valueOf(billId), specialName, extra);
                BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(getApplicationContext(),
                        com.zaltatro.framework.statistics.easytrace.TraceEvents.CLICK_COMMENT
                ));
                break;
            case R.id.bill_detail_layout_play:
                if (!com.zaltatro.common.network.check.NetworkRestriction.isAllowed()) {
                    com.zaltatro.common.network.check.NetworkRestriction.showTip(1001);
                    return;
                }
                // Random mode starts at an index from RandomUtil. Any other mode starts at 0.
                int playPosition = (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM ? RandomUtil.randomIndex(songAdapter.getSongCount(), currentPage) : 0);
                playWithCheck(playPosition, v, true);
                BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(getContext(),
                        com.zaltatro.framework.statistics.easytrace.TraceEvents.CLICK_PLAY_ALL).setSource(getSourcePath()
                ));
                break;
            case R.id.bill_detail_layout_store:
            case R.id.common_floater_view_bar_all_favorite:
                // A user id of 0 is treated as logged out. The login screen opens, the pending
                // favourite name is stored, and nothing is favourited on this tap.
                if (NetworkUtil.getUserId() == 0) {
                    KGSystemUtil.startLoginFragment(getContext(), true, false);
                    com.zaltatro.common.statistics.trace.TraceSender.send(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(getApplicationContext(),
                            com.zaltatro.framework.statistics.easytrace.TraceEvents.CLICK_FAVORITE_LOGIN).setSource(getSourcePath()));
                    favoriteFlagSet = true;
                    com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper.setPendingFavoriteName(playlistName);
                    return;
                }
                com.zaltatro.android.netmusic.search.SearchStatistics.getInstance().onFavorite();
                favoriteCurrentPlaylist(v);
                break;
            case R.id.btn_refresh:
                // forceRefresh is set only when connected, but the reload call runs in both cases.
                if (SystemUtils.isNetworkConnected(getActivity())) {
                    forceRefresh = true;
                    if (statisticsHelper != null) {
                        statisticsHelper.setRefresh(true);
                    }
                }
                reloadIfOnline();
                break;
            case R.id.common_editmode_bar_checkbox_layout:
                getEditModeDelegate().toggleSelectAll();
                break;
            case R.id.list_common_bar_header_cancel:
                getEditModeDelegate().cancelEditMode();
                break;
            case R.id.list_common_bar_header_download_addsong:
                bundle.putInt("playlist_id", playlistId);
                bundle.putString("playlist_name", playlist.getName());
                bundle.putString("intro", playlist.getIntro());
                startFragment(AddToPlaylistFragment.class, bundle);
                break;
            case R.id.list_common_bar_header_editmode:
                enterEditMode();
                break;
            case R.id.list_common_bar_header_randomplay:
                // Source type 0 picks a random start, scrolls the list to it and plays in order
                // from there. Other source types hand the whole array to shuffle play instead.
                if (sourceType == 0) {
                    KGMusicForUI[] orign_musicForUIs = songAdapter.getSongArray();
                    if (orign_musicForUIs != null) {
                        int pos;
                        Random random = new Random();
                        // Random.nextInt needs a positive bound and throws on 0, so an empty array
                        // starts at 0.
                        if (orign_musicForUIs.length == 0) {
                            pos = 0;
                        } else {
                            pos = random.nextInt(orign_musicForUIs.length);
                        }
                        getListDelegate().getListView().setSelection(pos);
                        KGSong[] mArray = new KGSong[orign_musicForUIs.length];
                        for (int k1 = 0; k1 < mArray.length; k1++) {
                            mArray[k1] = orign_musicForUIs[k1].toKGSong();
                        }
                        PlaybackServiceUtil.playSongs(getContext(), mArray, pos, playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                    }
                } else {
                    BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(getContext(),
                            com.zaltatro.framework.statistics.easytrace.TraceEvents.CLICK_RANDOM_PLAY).setSource(getSourcePath()));
                    KGMusicForUI[] orign_musicForUIs = songAdapter.getSongArray();
                    KGSong[] mArray = new KGSong[orign_musicForUIs.length];
                    for (int k1 = 0; k1 < mArray.length; k1++) {
                        mArray[k1] = orign_musicForUIs[k1].toKGSong();
                    }
                    // The shuffle starts from the real position of adapter index 0, not from a
                    // random pick.
                    PlaybackServiceUtil.shufflePlaySongs(appContext, mArray, songAdapter.getRealPosition(0), playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                }
                break;
            case R.id.list_common_bar_header_update_list:
                updateHeaderVisibility();
                postSecondaryMessage(5);
                break;
            case R.id.playlist_detail_follow_btn_layout:
                onFollowClick();
                break;
            case R.id.playlist_update_layout:
                bundle.putInt("playlist_id", playlistId);
                bundle.putInt("list_id", playlist.getListId());
                bundle.putLong("list_user_id", playlist.getListUserId());
                bundle.putInt("cloudListId", playlist.getCloudListId());
                bundle.putLong("cloudUserId", cloudUserId);
                bundle.putString("playlist_name", playlist.getName());
                bundle.putInt("source_type", 2);
                bundle.putString("list_user_name", playlist.getListUserName());
                bundle.putInt("list_type", 2);
                bundle.putBoolean("update", true);
                bundle.putInt("versionCode", versionCode);
                bundle.putInt("specialid", playlist.getSpecialId());
                bundle.putString("intro", playlist.getIntro());
                startFragment(MyCloudMusicListFragment.class, bundle);
                break;
        }
    }

    /**
     * 点播放列表中某一首
     */
    private void playAtPosition(int position, final boolean autoPlay) {
        // Runs on the AsyncExecutor, so the range check below uses the adapter's list as it is
        // when the task runs, not when it was posted.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // An index outside [0, size) is ignored silently. Nothing plays and message 27 is
                // not posted.
                if (position >= 0 && position < songAdapter.getDatas().size()) {
                    if (sourceType == 0) {
                        List<KGMusicForUI> musics = songAdapter.getDatas();
                        PlaybackServiceUtil.playMusicList(appContext,
                                musics, songAdapter.getRealPosition(position), playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                        postMessage(27);
                    } else {
                        // The trace is wrapped so that a failure while reading the song id cannot
                        // stop the playback below.
                        try {
                            BackgroundServiceUtil.trace(PlayTrace.create(((KGMusic[]) new KGMusic[]{(KGMusic) songAdapter.getItem(position)}
                            )[0].getSongId(), "", 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        List<KGMusicForUI> musics = songAdapter.getDatas();
                        // The play source is recorded before playback starts.
                        com.zaltatro.framework.setting.preference.QualitySettings.getInstance().setPlaySource(listType, listUserId);
                        PlaybackServiceUtil.playMusicListWithSource(appContext,
                                musics, songAdapter.getRealPosition(position), -3L, getPagePath(), getContext().getMusicFeesDelegate(), autoPlay);
                        postMessage(27);
                    }
                }

            }
        });
    }

    /**
     * Writes a type-3 history entry. specialId serves as both the special id and the collection
     * id, and the song count comes from the argument, not from trackCount.
     */
    private void saveHistoryRecord(int trackCount1) {

        PlayHistory h = new PlayHistory();
        h.setSpecialId(specialId);
        h.setName(playlistName);
        h.setSubType(listType2);
        h.setType(3);
        h.setCover(coverUrl2);
        h.setListType(listType);
        h.setListUserId(listUserId);
        h.setCreatorName(creatorName);
        h.setUserId(NetworkUtil.getUserId());
        h.setSongCount(trackCount1);
        h.setTime(System.currentTimeMillis());
        h.setOrigin(PlayHistory.ORIGIN_DEFAULT);
        h.setCollectionId(specialId);
        PlayHistoryDao.save(h, true);

    }

    /**
     * Playback, the currentPage update and the adapter reset happen only after the permission
     * checker calls onAllowed. If it is refused, nothing changes.
     */
    private void playWithCheck(final int position, View v, boolean autoPlay) {
        com.zaltatro.android.common.utils.PlayPermissionChecker.check(getContext(), v, new com.zaltatro.android.common.utils.PlayPermissionChecker.Callback() {
            @Override
            public void onAllowed() {
                playAtPosition(position, autoPlay);
                currentPage = position;
                refreshAdapterAndList();
            }
        });
    }

    private void refreshAdapterAndList() {
        getListDelegate().setAdapter(songAdapter);
        noOp();

    }

    /**
     * Resolution order: a type-0 collect result is looked up by its first item's list id, which
     * needs a non-empty dataList. Any other result, or none, is looked up by listUserId and
     * listType. If the result is still 0, the lookup falls back to specialId. A 0 here means no
     * local playlist was found.
     */
    private void resolvePlaylistId() {
        if (collectDelegate != null && collectDelegate.type == 0) {
            playlistId = KGPlayListDao.getIdBySpecialId(collectDelegate.dataList.get(0).getListId());
        } else {
            playlistId = KGPlayListDao.getIdByUserAndList(listUserId, listType);
        }

        if (playlistId == 0) {
            playlistId = KGPlayListDao.getIdBySpecialId(specialId);
        }
    }


    private void loadPlaylistInfo2() {
        resolvePlaylistId();
        Playlist info = KGPlayListDao.getPlaylistById(playlistId);
        // If a stored playlist has songs but the playlist field is null, trackCount keeps its
        // previous value. Only an empty or missing entry resets it to 0.
        if (info != null && info.getSongCount() > 0) {
            if (playlist != null) {
                playlist.setSongCount(info.getSongCount());
                trackCount = playlist.getSongCount();
            }
        } else {
            trackCount = 0;
        }
    }

    protected void favoriteCurrentPlaylist(View v) {
        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
            return;
        }

        if (!com.zaltatro.android.app.network.NetworkModeHelper.isOnlineMode()) {
            SystemUtils.showOfflineDialog(getContext());
            return;
        }

        // Tags come from getTags(). If that is empty, tag names are joined with commas and the
        // trailing comma is dropped, e.g. "pop" and "rock" become "pop,rock".
        String tag = "";
        String detail = "";
        if (playlist != null) {
            tag = playlist.getTags();
            if (TextUtils.isEmpty(tag)) {
                ArrayList<Playlist.Tag> tags = playlist.getTagList();
                if (tags != null && !tags.isEmpty()) {
                    StringBuilder tagBuilder = new StringBuilder();
                    for (Playlist.Tag t : tags) {
                        tagBuilder.append(t.getName()).append(",");
                    }
                    if (tagBuilder.length() > 0) tagBuilder.deleteCharAt(tagBuilder.length() - 1);
                    tag = tagBuilder.toString();
                }
            }
            detail = playlist.getIntro();
        }
        // Runs after the tags are gathered. A trackCount above 0 means a local copy already
        // exists: a real click opens the dialog, and a call without a view only shows the repeat
        // toast.
        loadPlaylistInfo2();
        if (trackCount > 0) {
            if (v != null) {
                showDeletePlaylistDialog(trackCount);
            } else {
                showToast(R.string.kg_tip_fav_playlist_failure_Repeat);
            }
        } else if (null != musicList && musicList.size() > 0) {
            SystemUtils.disableQuickClick(v, 1000);
            Playlist playlist = new Playlist();
            playlist.setName(playlistName);
            playlist.setCreatorName(creatorName);
            playlist.setVersion(versionCode);
            playlist.setBillId(billId);
            playlist.setTags(tag);
            playlist.setIntro(detail);
            // Favouriting needs a successful collect result. Otherwise the user is told to refresh
            // and nothing is saved.
            if (this.collectDelegate == null || !this.collectDelegate.isSuccess()) {
                showToast("收藏失败，请重新刷新页面");
                return;
            }
            // A type-0 result makes a type-3 playlist keyed by the first collected item's list id.
            // Otherwise the playlist is keyed by listUserId, with listType stored as the list id.
            if (this.collectDelegate.isSuccess() && this.collectDelegate.type == 0) {
                playlist.setType(3);
                playlist.setListId(this.collectDelegate.dataList.get(0).getListId());
            } else {
                playlist.setListUserId(listUserId);
                playlist.setListId(listType);
            }
            try {
                // With no activity attached, nothing is favourited. Any exception from the
                // favourite call is only logged.
                if (getActivity() != null) {
                    com.zaltatro.framework.musicfees.ui.MusicFeesDelegate musicFeesDelegate = (com.zaltatro.framework.musicfees.ui.MusicFeesDelegate) ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
                    com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper.getInstance().favorite(playlist, getContext(), musicList, musicFeesDelegate);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            showToast(R.string.all_favorite_song_is_empty);
        }
    }

    @Override
    public void onLocationClick(View v) {
        // Passes a copy, so the locate call works on a snapshot of musicList.
        getLocationViewDeleagate().locateCurrentSong(new ArrayList(musicList), true, true, true);
    }

    private void createMagazineBottom() {
        magazineBottomLayout = new ViperMagazineBottomLayout(getContext());
        magazineBottomLayout.setData(magazineEntity);
        magazineBottomLayout.setEmptyView(0);
        magazineBottomLayout.setMagazineBottomListener(magazineListener);
    }

    /**
     * Needs both the list view and magazine data. The delegate's own footer is cleared first, and
     * a new bottom layout is built on every call.
     */
    private void addMagazineFooter() {
        if (listView == null || magazineEntity == null) {
            return;
        }
        getListDelegate().clearFooter();
        createMagazineBottom();
        listView.removeFooterView(magazineBottomLayout);
        listView.addFooterView(magazineBottomLayout);
    }

    /**
     * Reads the playlist songs from the database on the calling thread and matches them against
     * local files. It then posts message 17 for a sort or 12 otherwise. Any pending message of the
     * same kind is removed first, so only the newest list is delivered, and only while the
     * fragment is alive.
     */
    private void sendMusicListMessage(boolean isSort) {
        if (songAdapter != null) {
            List<KGPlaylistMusic> lists = loadPlaylistMusic(playlistId);
            List<KGMusicForUI> musicList = new ArrayList<KGMusicForUI>();
            for (int i = 0; i < lists.size(); i++) {
                KGMusicForUI kgMusicForUI = new KGMusicForUI(lists.get(i).getMusic());
                kgMusicForUI.setPlaylistMusicId(lists.get(i).getPlaylistMusicId());
                kgMusicForUI.setAddTime(lists.get(i).getAddTime());
                musicList.add(kgMusicForUI);
            }
            ScanUtil.matchLocalSongs(musicList, false);
            if (uiHandler != null && isAlive()) {
                if (isSort) {
                    uiHandler.removeMessages(17);
                    uiHandler.obtainMessage(17,
                            musicList).sendToTarget();

                } else {
                    uiHandler.removeMessages(12);
                    uiHandler.obtainMessage(12,
                            musicList).sendToTarget();
                }
            }

        }
    }

    /**
     * Changes favoriteCount by one each call: up when a local copy exists and a user is logged in,
     * down otherwise. For example, 4 becomes 5 after a successful favourite. A formatted "0" is
     * shown as "收藏" instead.
     */
    private void refreshFavoriteCount() {
        isLoggedIn = true;
        resolvePlaylistId();
        Playlist info = KGPlayListDao.getPlaylistById(playlistId);
        if (info != null) {
            trackCount = info.getSongCount();
        } else {
            trackCount = 0;
        }
        onCollectCountChanged(trackCount);

        TextView favor = (TextView) findViewById(R.id.bill_detail_text_store);
        if (favor != null) {
            if (trackCount > 0 && NetworkUtil.getUserId() > 0) {
                String text = com.zaltatro.android.netmusic.bills.util.CountFormatter.format(++favoriteCount);
                if (!TextUtils.isEmpty(text) && text.equals("0")) {
                    text = "收藏";
                }
                favor.setText(text);
            } else {
                String text = com.zaltatro.android.netmusic.bills.util.CountFormatter.format(--favoriteCount);
                if (!TextUtils.isEmpty(text) && text.equals("0")) {
                    text = "收藏";
                }
                favor.setText(text);
            }
        }
    }

    /**
     * If no stored playlist is found, the previous playlist object and its cover are kept, but
     * trackCount is reset to 0.
     */
    private void refreshPlaylistInfo() {
        isLoggedIn = true;
        resolvePlaylistId();
        Playlist info = KGPlayListDao.getPlaylistById(playlistId);
        if (info != null) {
            playlist = info;
            trackCount = playlist.getSongCount();
        } else {
            trackCount = 0;
        }
        if (playlist != null) {
            coverUrl = playlist.getCoverUrl(-1);
        }
        onCollectCountChanged(trackCount);
    }

    /**
     * Fades the old cover out, swaps in the new bitmap only when the fade-out ends, then fades in.
     * Swapping earlier would show the new image before the fade.
     */
    public void crossFadeCover(final Bitmap bitmap, final ImageView view) {
        final Animation fadeIn = AnimationUtils.loadAnimation(appContext, R.anim.fade_in);
        final Animation fadeOut = AnimationUtils.loadAnimation(appContext, R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setHeadBitmap(bitmap, isImageLoaded);
                view.startAnimation(fadeIn);
            }
        });
        view.startAnimation(fadeOut);
    }

    /**
     * Starts the timer only once. A call while it is already started, or when there is no timer,
     * just clears the flag and does not cancel anything.
     */
    private void startCountDown() {
        if (adCountDownTimer != null && !adTimerStarted) {
            adTimerStarted = true;
            adCountDownTimer.start();
        } else {
            adTimerStarted = false;
        }
    }

    /**
     * hasFooterLoaded tracks whether ad info exists. Message 22 is posted only in that case.
     */
    private void updateFooterState() {
        if (adInfo != null) {
            hasFooterLoaded = true;
            postMessage(22);
        } else {
            hasFooterLoaded = false;
        }
    }
}

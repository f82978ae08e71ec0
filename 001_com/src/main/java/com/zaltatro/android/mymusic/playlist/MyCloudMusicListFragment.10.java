package com.zaltatro.android.mymusic.playlist;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.remote.SongInfoLoader;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.header.TitleAlphaHelper;
import com.zaltatro.android.mv.event.MvEvent;
import com.zaltatro.android.mymusic.model2.PlaylistHolder;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.mymusic.widget.SortPopupDialog;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiczone.playlist.PlaylistLoader;
import com.zaltatro.android.netmusic.bills.classfication.protocol.BillsDetailProtocol;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloud.CloudMusicListRequest;
import com.zaltatro.framework.mymusic.cloud.MusicTrackInfo;
import com.zaltatro.framework.mymusic.cloud.TrackBatch;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyCloudMusicListFragment extends DelegateFragment
        implements View.OnClickListener, LocationViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener, PlaylistContract.View2, SortStateProvider, FragmentHost {

    private Playlist playlist;
    private ListHandler uiHandler;
    private WeakMessageHandler dataHandler;
    private TitleAlphaHelper headerAlphaController;
    public TextView titleView, countView;
    public View headerView2;
    private String playlistName;
    private PlaylistSongAdapter adapter;
    private ImageLoader loadingDialog;
    protected MarqueeTextView titleMarquee;
    ApmDataTracker statistics;
    private Bundle arguments;
    private int playlistId;
    private int listMode;
    /**
     * Final, so it is never replaced, only cleared and refilled.
     */
    private final List<KGMusicForUI> musicList;
    private View contentView;

    private boolean isSearchEnabled;
    private boolean isAddingSongs;
    private boolean isEditSorted;
    private int listType;
    private int listType2;

    private int cloudListId;
    private long cloudUserId;
    private GuestSpecialListEntity guestSpecialList;
    private int createListId;
    private int versionCode;
    private long listUserId;
    private int songCount;
    private String listSourcePath;
    /**
     * Holds the response of the most recent cloud or bills request.
     */
    private NetworkResponse mNetTask;
    private boolean isAutoPlay;

    private boolean fromDiscovery;
    private int listSource;

    private int mSortMode;
    private int mLastPosition;

    private SkinMainFramLyout headerLayout;
    private Bitmap coverBitmap;// 背景图

    String extraText;


    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Messages are dropped once
     * it is collected or no longer alive.
     */
    private static class WeakMessageHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public WeakMessageHandler(MyCloudMusicListFragment detailListFragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<MyCloudMusicListFragment>(detailListFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().handleUiMessage(msg);
            }
        }
    }

    /**
     * Forwards drag moves only while the fragment is still referenced and alive.
     */
    private static class DragMoveListener implements DragSortListView.OnItemMoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment cloudMusicListFragment) {
            this.fragmentRef = new WeakReference<MyCloudMusicListFragment>(cloudMusicListFragment);
        }

        @Override
        public void onItemMove(int arg0, int arg1) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveSong(arg0, arg1);
            }
        }

    }

    /**
     * Forwards long press and drag start only while the fragment is still referenced and alive.
     */
    private static class DragStateListener implements DragSortListView.OnDragStartListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStateListener(MyCloudMusicListFragment cloudMusicListFragment) {
            this.fragmentRef = new WeakReference<MyCloudMusicListFragment>(cloudMusicListFragment);
        }

        @Override
        public void onItemLongPress(int arg0) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().longClickItem(arg0);
            }
        }

        @Override
        public void onDragStart() {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    /**
     * Unlike WeakMessageHandler, this one delivers even when the fragment is not alive, as long as
     * it has not been collected.
     */
    private static class ListHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public ListHandler(MyCloudMusicListFragment cloudMusicListFragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<MyCloudMusicListFragment>(cloudMusicListFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleLoadMessage(msg);
            }
        }
    }

    private List<KGMusicForUI> buildCloudMusicList() {
        List<KGPlaylistMusic> list = loadPlaylistMusics(playlistId);
        List<KGMusicForUI> arrayList = new ArrayList<KGMusicForUI>();
        KGMusicForUI kgmusic = null;

        for (int i = 0; i < list.size(); i++) {
            kgmusic = new KGMusicForUI(list.get(i).toKGMusic());
            kgmusic.setParams(list.get(i).getParams());
            kgmusic.setPayType(list.get(i).getPayType());
            kgmusic.setFailProcess(list.get(i).getFailProcess());
            kgmusic.setQualityMask(list.get(i).getQualityMask());
            kgmusic.setQualityMask128(list.get(i).getQualityMask128());
            kgmusic.setQualityMask320(list.get(i).getQualityMask320());
            kgmusic.setPrivilege(list.get(i).getPrivilege());
            kgmusic.setHighPrivilege(list.get(i).getHighPrivilege());
            kgmusic.setOnlyQuality(list.get(i).getOnlyQuality());
            kgmusic.setLosslessSupport(list.get(i).getLosslessSupport());
            kgmusic.setOldCopyright(list.get(i).getOldCopyright());
            kgmusic.setCopyrightFlag(list.get(i).getCopyrightFlag());
            kgmusic.setCopyrightSource(list.get(i).getCopyrightSource());
            kgmusic.setCloudInfo(MusicCloudManager.getInstance().getCloudInfoForMusic(list.get(i).toKGMusic()));
            // Favourite and source tags are applied to every list not opened from discovery. From
            // discovery they are applied only when songCount is positive and a user is logged in.
            if (!fromDiscovery
                    || (songCount > 0 && UserVipHelper.getLoginUserId() > 0)) {
                kgmusic.setFavoriteType(getFavoriteTypeCode());
                kgmusic.setSourceId(10005);
                kgmusic.setModuleName("collection");
            }
            applyMusicInfo(kgmusic);
            arrayList.add(kgmusic);

        }
        CloudEncryptUtils.checkEncryptLocalFiles(arrayList, playlistId);

        postListUpdate(arrayList, playlistId, false);
        return arrayList;
    }

    /**
     * Mirror of selectLaterIndex. A zero level beats nonzero, and a larger nonzero level beats a
     * smaller one. Between two zero levels the larger sort time wins. Ties again return j.
     */
    private int selectEarlierIndex(int i, List<KGMusicForUI> list, int j) {
        return list.get(j).getSortLevel() > list.get(i).getSortLevel() ? (list.get(i).getSortLevel() != 0 ? j : i)
                : (list.get(j).getSortLevel() < list.get(i).getSortLevel() ? (list.get(j).getSortLevel() != 0 ? i : j)
                : (list.get(j).getSortLevel() == 0 && list.get(i).getSortLevel() == 0 ? (list.get(j).getSortTime() >= list.get(i)
                .getSortTime() ? j : i) : j));
    }

    /**
     * Chooses the item that belongs nearer the end when sorting. A nonzero sort level beats zero,
     * and a smaller nonzero level beats a larger one. Between two zero levels the smaller sort
     * time wins. On any tie the index passed as j wins.
     */
    private int selectLaterIndex(int i, List<KGMusicForUI> list, int j) {
        return list.get(j).getSortLevel() > list.get(i).getSortLevel() ? (list.get(i).getSortLevel() != 0 ? i : j)
                : (list.get(j).getSortLevel() < list.get(i).getSortLevel() ? (list.get(j).getSortLevel() != 0 ? j : i)
                : (list.get(j).getSortLevel() == 0 && list.get(i).getSortLevel() == 0 ? (list.get(j).getSortTime() <= list.get(i)
                .getSortTime() ? j : i) : j));
    }

    private void sortAndSaveList() {
        postDataMessage(22);
        List<KGMusicForUI> musicList = new ArrayList<KGMusicForUI>();
        musicList = buildCloudMusicList();
        // Selection sort that moves each pass's winner to index i. Example: levels [0 (time 5), 2,
        // 0 (time 9), 1] become [0 (time 9), 0 (time 5), 2, 1]. Zero-level items come first with
        // the newest time first, then nonzero levels from highest to lowest. Among equal items the
        // one with the lowest index goes furthest back, so equal items do not keep their order.
        for (int i = musicList.size() - 1; i > 0; i--) {
            int k = 0;
            for (int j = 1; j < i + 1; j++) {
                // The candidate j goes in as the first argument and the current pick k as the
                // third, so ties keep k.
                k = selectLaterIndex(j, musicList, k);
            }
            KGMusicForUI tempmusic = musicList.get(k);
            musicList.set(k, musicList.get(i));
            musicList.set(i, tempmusic);
        }
        ScanUtil.addMusicsForUi(musicList, false);
        // Drops any queued sorted list so only this newest one reaches the handler.
        this.dataHandler.removeMessages(19);
        Message message = this.dataHandler.obtainMessage(19, musicList);
        message.sendToTarget();
        // The field keeps the same list object and is refilled in place, so holders of that object
        // see the new order.
        if (this.musicList != null) {
            this.musicList.clear();
            this.musicList.addAll(musicList);
        }
        Playlist playlist = KGPlayListDao.getPlaylistById(playlistId);
        CloudFavoriteTool.getInstance().addToCloud(getContext(), musicList, musicList, playlist);

    }

    public void syncPlaylistInfo() {
        PlaylistLoader loader = new PlaylistLoader();
        Playlist playlist = null;
        // Cloud lists are fetched by createListId with type 1, other lists by cloudListId with
        // type 0.
        if (isCloudPlaylist()) {
            playlist = loader.fetchPlaylist(createListId, 1);
        } else {
            playlist = loader.fetchPlaylist(cloudListId, 0);
        }

        if (playlist != null) {
            if (this.playlist != null) {
                this.playlist.setIconUrlTemplate(playlist.getIconUrl(-1));
                this.playlist.setCoverImage(playlist.getCoverImage());
                this.playlist.setBackgroundImage(playlist.getBackgroundImage());
                this.playlist.setUpdateTime(playlist.getUpdateTime());
                this.playlist.setSortType(playlist.getSortType());
                this.playlist.setCreateTime(playlist.getCreateTime());

                this.playlist.setSongCount(playlist.getSongCount());
                this.playlist.setIntroduction(playlist.getIntroduction());
                this.playlist.setRecommendType(playlist.getRecommendType());
                this.playlist.setFollowCount(mSortMode);
                // The share type is only ever raised here, never lowered.
                if (this.playlist.getShareType() < playlist.getShareType()) {
                    this.playlist.setShareType(playlist.getShareType());
                }
                if (DebugLog.isDebug) {
                    DebugLog.logD("zzm", "----icom:" + this.playlist.getIconUrl(0) + "---id:"+this.playlist.getPlaylistId());
                }
                // Writes the merged playlist, then reloads it so this.playlist matches the stored
                // row.
                KGPlayListDao.updatePlaylist(this.playlist);
                this.playlist = KGPlayListDao.getPlaylistById(this.playlist.getPlaylistId());
            } else {
                this.playlist = playlist;
            }
            playlist = this.playlist;
            if (playlist != null) {
                this.listUserId = this.playlist.getCreateTime();
                this.createListId = this.playlist.getSongCount();
                // A nonzero versionCode, taken from the last track batch, overrides the playlist's
                // sort type. When it is zero it is taken from the playlist instead.
                if (versionCode == 0) {
                    versionCode = this.playlist.getSortType();
                } else {
                    this.playlist.setSortType(versionCode);
                }
                // Message 3 is posted only after waitForFragmentFirstStart returns.
                waitForFragmentFirstStart();
                postDataMessage(3);
            }
        }
    }

    /**
     * 根据歌单请求歌单列表
     */
    public List<KGPlaylistMusic> loadCloudMusicList(long userId, int id, String sourcePath) {
        List<KGPlaylistMusic> list = new ArrayList<KGPlaylistMusic>();
        // A zero user or list id returns an empty list without any request. A failed request
        // returns null, so callers can tell "nothing to load" from "load failed".
        if (userId == 0 || id == 0) {
            if (DebugLog.isDebug)
                DebugLog.logD("test", "传入的数据userId或listId为0==" + userId + "," + id);
            return list;
        }
        CloudMusicListRequest request = new CloudMusicListRequest(userId, id, 0, listMode, 1);
        // currentThreadTimeMillis counts CPU time of this thread, so the logged figures leave out
        // time spent waiting on the network.
        long s0 = SystemClock.currentThreadTimeMillis();
        TrackBatch batch = request.request();
        mNetTask = request.getNetworkResponse();
        long s1 = SystemClock.currentThreadTimeMillis();
        Log.e("mydebug", "getCloudMusicListFiles time: " + (s1 - s0));
        s0 = SystemClock.currentThreadTimeMillis();
        if (batch != null) {
            List<MusicTrackInfo> trackInfos = batch.getTracks();
            // Remembered for syncPlaylistInfo, which writes it into the playlist's sort type.
            versionCode = batch.getVersion();
            if (trackInfos != null) {
                List<KGMusic> musics = new ArrayList<KGMusic>();
                for (int i = 0; i < trackInfos.size(); i++) {
                    KGPlaylistMusic music = trackInfos.get(i).toPlaylistMusic(sourcePath);
                    list.add(music);
                    musics.add(music.toKGMusic());

                }
                SongInfoLoader xInfoForUI = new SongInfoLoader();
                xInfoForUI.load(musics);
                s1 = SystemClock.currentThreadTimeMillis();
                Log.e("mydebug", "中间 time: " + (s1 - s0));
                s0 = SystemClock.currentThreadTimeMillis();
                adapter.notifyDataSetChanged();

            }
        } else {
            if (statistics != null && statistics.isRunning()) {
                statistics.markFailed();
            }
            return null;
        }
        return list;
    }

    /**
     * 根据Bills请求歌单列表
     */
    public List<KGPlaylistMusic> loadBillsMusicList(long userId, int id, String sourcePath) {
        List<KGPlaylistMusic> list = new ArrayList<KGPlaylistMusic>();
        // Same contract as loadCloudMusicList: empty list for zero ids, null when the request
        // throws or returns nothing.
        if (userId == 0 || id == 0) {
            return list;
        }
        BillsInfo billsInfo = null;
        BillsDetailProtocol billsDetailProtocol = new BillsDetailProtocol(getContext());
        try {
            billsInfo = billsDetailProtocol.requestDetail(0, id, -1, 1, sourcePath, "1");
        } catch (Exception e) {
            e.printStackTrace();
            if (statistics != null && statistics.isRunning()) {
                statistics.markFailed();
            }
            billsInfo = null;
        }
        if (billsInfo == null) {
            return null;
        }
        // A null song list throws inside this try and so also yields null.
        try {
            mNetTask = billsInfo.getNetworkResponse();
            List<KGSong> kgsongs = billsInfo.getSongs();
            for (int i = 0; i < kgsongs.size(); i++) {
                list.add(kgsongs.get(i).toPlaylistMusic(sourcePath));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Removing pending messages with the same what first collapses bursts into one delivery. This
     * does nothing while the handler is null.
     */
    private void postUiMessage(int what) {
        if (uiHandler != null) {
            uiHandler.removeMessages(what);
            uiHandler.sendEmptyMessage(what);
        }
    }

    /**
     * With clean set, earlier queued messages of the same what are dropped before sending.
     */
    private void sendUiMessage(Message msg, boolean clean) {
        if (uiHandler != null) {
            if (clean)
                uiHandler.removeMessages(msg.what);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Same coalescing as postUiMessage, but on the data handler.
     */
    private void postDataMessage(int what) {
        if (dataHandler != null) {
            dataHandler.removeMessages(what);
            dataHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Each call restarts the delay, so only the last call in a burst fires.
     */
    private void postDataMessageDelayed(int what, long delayMillis) {
        if (dataHandler != null) {
            dataHandler.removeMessages(what);
            dataHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        // Search is switched off and the loader released while stopped.
        isSearchEnabled = false;
        if (loadingDialog != null) {
            loadingDialog.release();
        }
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        postDataMessage(4);
    }

    private void playListMusic(List<KGMusicForUI> musicList) {
        KGMusic[] musics = new KGMusic[musicList.size()];
        for (int i = 0; i < musicList.size(); i++) {
            musics[i] = musicList.get(i);
        }
        CloudEncryptUtils.forceDownloadMusics(musicList);
        // Auto play is one-shot. It starts from index 0 and clears the flag so later loads do not
        // restart playback.
        if (this.isAutoPlay) {
            PlaybackServiceUtil.playMusics(getApplicationContext(), musics, 0, -3L,
                    getPagePath(), getContext().getMusicFeesDelegate());
            isAutoPlay = false;
        }
    }

    private boolean isCloudPlaylist() {

        // True for any list mode other than 0 or 1 unless listSource is 2. Otherwise true unless
        // both cloudListId and cloudUserId are nonzero.
        if (listSource != 2 && listMode != 0
                && listMode != 1) {
            return true;
        }
        return !(cloudListId != 0 && cloudUserId != 0);
    }


    private boolean hasPendingFlag() {
        return mLastPosition != 0;
    }

    @Override
    public String getSourcePath() {
        // A guest list with a nonzero begin time takes precedence over the title-based paths.
        if (guestSpecialList != null && guestSpecialList.getBeginTime() != 0) {
            if (guestSpecialList.getListType() == 2) {
                return "/个人中心/收藏歌单;" + guestSpecialList.getBeginTime();
            } else if (guestSpecialList.getListType() == 1) {
                return "/个人中心/自建歌单;" + guestSpecialList.getBeginTime();
            }
        }
        if (getTitleDelegate() != null) {
            String indentify = getArguments().getString("key_identifier");
            boolean isFormMyFragment = getArguments().getBoolean("is_form_my_fragment");
            // Falls back to a string resource when the arguments carry no identifier.
            if (indentify == null) {
                indentify = getResources().getString(R.string.kg_navigation_my_fav_renamed);
            }
            if (listType == 0) {
                if (isFormMyFragment) {
                    return "/我的/自建歌单/" + this.getTitleDelegate().getTitleText();
                } else
                    return "/我的收藏/歌单/自建歌单/" + this.getTitleDelegate().getTitleText();
            } else if (listType == 1) {
                if (isFormMyFragment) {
                    return "/我的/收藏歌单/" + this.getTitleDelegate().getTitleText();
                } else
                    return listSourcePath + this.getTitleDelegate().getTitleText();
            } else {
                return indentify + "/歌单/" + this.getTitleDelegate().getTitleText();
            }
        }
        // Reached only when there is no title delegate.
        return "未知来源";
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        // Scrolls back to the top before the new arguments are loaded.
        this.getKGPullListDelegate().getDragListView().setSelection(0);
        readArguments();
        this.getTitleDelegate().setTitle(arguments.getString("title_key"));
        titleMarquee.setText(arguments.getString("title_key"));

        isAddingSongs = arguments.getBoolean("fromImport", false);

        refreshList();
    }

    /**
     * Returns the index of the first song with this id, or -1.
     */
    private int indexOfSong(long id) {
        if (musicList == null) {
            return -1;
        }
        int i = 0;
        for (KGMusic itemMusic : musicList) {
            if (itemMusic != null && itemMusic.getSongId() == id) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public boolean isSelected() {
        return isEditSorted;
    }

    private void showToastRes(int resId) {
        showToastResWithDuration(resId, -1);
    }

    private void showToastResWithDuration(int resId, int duration) {
        showToastOnUi(getString(resId), duration);
    }

    private void showToastOnUi(final String text, final int duration) {
        runOnUITread(new Runnable() {

            @Override
            public void run() {
                // -1 means no explicit duration, so the default toast path is used.
                if (duration != -1) {
                    ToastUtils.makeText(KGCommonApplication.getContext(), duration, text, 0).show();
                } else {
                    ToastUtils.show(KGCommonApplication.getContext(), text);
                }
            }
        });
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Alpha is kept as 0..1 and the title bar takes 0..255. For example, 0.5 becomes 127 after
        // truncation.
        this.getTitleDelegate().setTitleBarAlpha((int) (headerAlphaController.getAlpha() * 255));
        headerLayout.updateSkin();

        blurHeadBackground(coverBitmap);
    }

    public void onEventMainThread(final NetworkChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    public void onEventBackgroundThread(final MvEvent event) {
        // Only lists with a positive id react. Repeated events collapse into one message 9.
        if (playlistId > 0) {
            postUiMessage(9);
        }
    }

    public float scaleAlpha(float v, long l) {
        // Above 0.85 the adapter's scroll ratio is multiplied by 1000. From 0.6 up, v is scaled by
        // 1.5, so 0.8 gives 1.2 and the result can pass 1. Below 0.6, v is returned unchanged. The
        // argument l does not change the result.
        if (v > 0.85f) {
            return adapter.getScrollRatio() / 0.001f;
        } else if (v >= 0.6f) {
            return v * 1.5f;
        } else {
            return v * 1;
        }
    }

    /**
     * Positions are adapter positions. A null item at arg0 leaves the list untouched.
     */
    public void moveSong(int arg0, int arg1) {
        KGMusicForUI item = adapter.getMusicAt(arg0);
        if (item == null)
            return;
        adapter.notifyDataSetChanged();
        adapter.removeAt(arg0);
        adapter.insertAt(item, arg1);
        if (arg0 != arg1) {
            isEditSorted = true;
            // A move shifts indexes, so each selected id is registered again at the index
            // indexOfSong now finds for it. That is -1 when the id is not in musicList.
            int mutipleNum = LoginManager.getSelectedCount();
            if (mutipleNum > 0) {
                // The ids are read before clearSelected so they survive the clear.
                long[] ids = LoginManager.getSelectedIds();
                LoginManager.clearSelected();

                for (int i = 0; i < mutipleNum; i++) {
                    LoginManager.putSelected(indexOfSong(ids[i]), ids[i]);
                }
            }

        }
    }

    public void longClickItem(int arg0) {

        if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null && getEditModeDelegate() != null) {
            if (!getEditModeDelegate().isEditing()) {
                ListView realListView = getKGPullListDelegate().getListView();

                // Adds the header count to turn an adapter position into a ListView position.
                // Subtracting the first visible position gives the child index. An off-screen row
                // has no child view, so no long click is dispatched.
                final int index = arg0 + realListView.getHeaderViewsCount();// 增加headerview的处理
                View view = realListView.getChildAt(index - realListView.getFirstVisiblePosition());
                if (view != null) {
                    realListView.getOnItemLongClickListener().onItemLongClick(realListView, view, index,
                            adapter.getItemId(arg0));
                }
            }
        }
        // Sliding is disabled even when the long click was not forwarded.
        if (getKGPullListDelegate() != null && getKGPullListDelegate().getDragListView() != null)
            getKGPullListDelegate().getDragListView().setSlideEnable(false);
    }

    public void disableSlide() {
        getKGPullListDelegate().getDragListView().setSlideEnable(false);
    }

    public void onEventMainThread(PlaylistHolder playlistHolder) {
        if (playlistHolder == null || playlistHolder.getPlaylist() == null) {
            return;
        }
        // Creates an empty playlist so the cover can be kept before the real one loads.
        if (playlist == null)
            playlist = new Playlist();
        playlist.setCoverImage(playlistHolder.getPlaylist().getCoverImage());
    }

    @Override
    public void onLocationClick(View v) {
        if (adapter != null)
            getLocationViewDeleagate().locate(adapter.getPlayingPosition(), true, true, true);
    }

    private SortPopupDialog mFooterBar;

    private SkinBasicTransIconBtn actionButton;

    private void showSortDialog(final int sortStyle) {
        PlaylistTraceReporter.getInstance().trace(listType, playlistName, 1);
        // A new dialog is built whenever none is showing. Its clicks pass the view id to
        // applySortMode.
        if(mFooterBar != null && mFooterBar.isShowing()){
            mFooterBar.dismiss();
        }else {
            mFooterBar = new SortPopupDialog(this.getContext(), sortStyle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applySortMode(v.getId());
                }
            });
        }
        mFooterBar.setSortStyle(sortStyle);
        mFooterBar.refresh();
        mFooterBar.setTitleVisible(true);
        mFooterBar.setTitle("排序方式");
        mFooterBar.show();
    }
}

/*
 * Handles taps on the album's song rows and the actions in their menus. onItemClick pauses or
 * resumes the current song, or plays the whole album from the tapped song once a fly animation
 * ends. onMenuItemClick dispatches the singer, similar, share, add-to, info, favourite, play-later
 * and download items. The row's favourite and download buttons share itemClickListener, which
 * reads the song from the view tag. The adapter, list delegate and context are read from the
 * fragment on each use rather than cached here.
 */
package com.zaltatro.android.netmusic.album.detail.handler;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.mymusic.model.AuthorInfo;
import com.zaltatro.android.netmusic.album.detail.adapter.AlbumDetailAdapter;
import com.zaltatro.android.netmusic.album.detail.ui.AlbumBaseDetailFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AuthorChooserDialog;
import com.zaltatro.android.netmusic.bills.special.superior.widget.ScaleAnimatorImageView;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Note: 歌曲列表
 */
public class AlbumSongMenuHandler implements ListDelegate.ListDelegateCallback {
    private AlbumBaseDetailFragment fragment;
    /**
     * Filled by the play-later menu item and drained by addPendingToPlaylist. If several taps
     * happen before an animation ends, the first finished callback adds all of them and clears the
     * list, so later callbacks find it empty.
     */
    public List<Integer> pendingPositions = new ArrayList<>();
    /**
     * Each button's tag must hold a KGMusicForUI, because the tag is cast before the button id is
     * checked.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            KGMusicForUI music = (KGMusicForUI) view.getTag();
            switch (view.getId()) {
                case R.id.btn_fav:
                    // hasFav can be true only for a ScaleAnimatorImageView whose hasFav is set;
                    // any other view passes false to updateFavorite.
                    boolean isAnimatorView = view instanceof ScaleAnimatorImageView;
                    boolean hasFav = isAnimatorView && ((ScaleAnimatorImageView) view).hasFav;
                    if (hasFav) {
                        Playlist playlist = MyFavUtils.getFavPlaylist();
                        final ScaleAnimatorImageView animatorImageView = (ScaleAnimatorImageView) view;
                        final List<KGMusicForUI> tracks = new ArrayList<KGMusicForUI>();
                        tracks.add(music);
                        // The song is first added to the cloud favourites. If checkCloudMusic
                        // returns null or the add fails, the favourite state and the button are
                        // reset and updateFavorite is skipped; otherwise the code falls through to
                        // updateFavorite with hasFav=true.
                        if (MusicCloudUtils.checkCloudMusic(music) == null
                                || !CloudFavoriteTool.getInstance().addToFavorite(KGCommonApplication.getContext(), playlist, tracks)) {
                            MyFavUtils.getInstance().setFavState(false, MyFavUtils.toFavKeys(tracks));
                            animatorImageView.setHasFav(false);
                            return;
                        }
                    }
                    updateFavorite(music, hasFav, isAnimatorView);
                    break;

                case R.id.btn_download:
                    if (music != null) {
                        // The same download source and default path are used as for the menu
                        // download items, with false meaning this is not a single-song purchase.
                        music.setDownloadSource(10008);
                        String path = SDcardManager.resolvePath("/viper/down_c/default/");
                        fragment.downloadMusicWithSelector(music, path, false);
                    }
                    break;
            }
        }
    };

    /**
     * @param fragment fragment
     * @Note: 构造
     **/
    public AlbumSongMenuHandler(AlbumBaseDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * @return Fragment
     * @Note: 获取Fragment
     **/
    public AlbumBaseDetailFragment getFragment() {
        return fragment;
    }

    @Override
    public void onItemChanged(int index) {
        // The song menu opens only while the list is not in edit mode.
        if (!fragment.getEditModeDelegate().isEditing()) {
            fragment.getAlbumAdapter().openSongMenu(index);
        }
    }

    @Override
    public void onItemClick(ListView listView, final View itemView, int listPosition, long id) {
        // The play source is set on every click, even when the click is rejected just below.
        UserVipHelper.setPlaySource("\u4e13\u8f91");
        // Header rows are subtracted to get the adapter index; for example, with 2 headers,
        // listPosition 5 becomes song 3.
        final int position = listPosition - getFragment().getListDelegate().getListView().getHeaderViewsCount();
        // Header rows and the row right after the last song do not start playback.
        if (position < 0 || (position == getAdapter().getDataCount())) {
            return;
        }
        final KGMusicForUI music = getAdapter().getSong(position);
        if (music != null) {
            if (DebugLog.enabled) {
                DebugLog.trace("listItemClick");
            }
            // The album adapter is set on the list delegate again before playback changes.
            getListDelegate().setAdapter(getAdapter());
            // Tapping the song that is already current only toggles pause and play, with no
            // animation.
            if (PlaybackServiceUtil.isCurrentSong((KGMusic) music)) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
                fragment.setDetailType(position);
            } else {
                if (fragment.getDetailType() == position && PlaybackServiceUtil.isCurrentSong((KGMusic) music)) {
                    View targetView = listView.getChildAt(listPosition - listView.getFirstVisiblePosition());
                    if (targetView == null) {
                        targetView = itemView;
                    }
                    FlyAnimationUtil.flyFromLeftEdge(getContext(), targetView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            PlaybackServiceUtil.play();
                        }
                    });
                } else {
                    // The row is found by its offset from the first visible position, falling back
                    // to the clicked view. The whole album starts playing from this song only when
                    // the fly animation finishes.
                    View targetView = listView.getChildAt(listPosition - listView.getFirstVisiblePosition());
                    if (targetView == null) {
                        targetView = itemView;
                    }
                    FlyAnimationUtil.flyFromLeftEdge(getContext(), targetView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            playFromPosition(position, false);
                        }
                    });
                    // The detail type is set right away, not when the animation ends.
                    fragment.setDetailType(position);
                }
            }
            // Marked as loaded after any click that found a song.
            fragment.setLoaded(true);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item, final int position, final View view) {
        final KGMusicForUI music = getAdapter().getSong(position);
        // Every menu item is reported with the page's source path before it is handled.
        ClickEventTrace.reportMenuSource(item.getItemId(), fragment.getApplicationContext(), getSourcePath());
        switch (item.getItemId()) {
            case R.id.pop_rightmenu_singer:
                showSingerMenu(music);
                break;
            case R.id.pop_rightmenu_album:
                showAlbum(music);
                break;
            case R.id.pop_rightmenu_similar:
                KGSystemUtil.searchSimilarSong(music, getFragment(), getSourcePath());
                break;
            case R.id.pop_rightmenu_shareto:
                // Sharing needs a network connection; when offline, the method returns without
                // sharing.
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    return;
                }
                ShareSong shareSong = ShareSong.fromSong(KGSong.fromMusic(music));
                shareSong.statSource = "14";
                shareSong.statExtra = "1";
                ShareHelper.shareSongCounterSign(getContext(), shareSong);
                break;
            case R.id.pop_rightmenu_addto:
                if (music != null) {
                    KGSong song = music.toKGSong();
                    List<KGSong> playList = new ArrayList<KGSong>();
                    playList.add(song);
                    // Only this one song is cached, under this fragment's class name, before the
                    // add-to-playlist flow opens.
                    SearchResultCache.getInstance().setCachedResult(
                            new SearchResultCache.SearchSnapshot(fragment.getClass().getName(), KGMusic.fromSongs(playList))
                    );
                    KGSystemUtil.addToPlayList(getContext(), music, -1L, "SuperiorSpecialDetailFragment");
                }
                break;
            case R.id.pop_rightmenu_info:
                ConfirmDialogHelper.showScannedMusicConfirmDialog(music, getFragment());
                break;
            case R.id.pop_rightmenu_fav:
                MyFavUtils.getInstance().toggleFavorite(fragment.getPageKey(), music, "SuperiorSpecialDetailFragment", fragment.getContext().getMusicFeesDelegate());
                break;
            case R.id.pop_rightmenu_playlater:
                // The position is queued before the animation starts, and the given view is where
                // the animation begins.
                pendingPositions.add(position);
                FlyAnimationUtil.flyInToPlaylist(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationFinished() {
                        addPendingToPlaylist();
                    }
                });
                break;
            case R.id.pop_rightmenu_download_fee:
            case R.id.pop_rightmenu_download:
            case R.id.pop_rightmenu_single_buy:
                // The download items read the song again by position, and do nothing if it is
                // null.
                KGMusic downloadMusic = getAdapter().getSong(position);
                if (downloadMusic != null) {
                    downloadMusic.setDownloadSource(10008);
                    String path = SDcardManager.resolvePath("/viper/down_c/default/");
                    // Only the single-buy item asks for a single-song purchase; the two other
                    // download items pass false.
                    boolean singlePay = item.getItemId() == R.id.pop_rightmenu_single_buy;
                    fragment.downloadMusicWithSelector(downloadMusic, path, singlePay);
                    UserVipHelper.setPlaySource("\u4e13\u8f91");
                }
                break;
        }
    }

    /**
     * @param music music
     * @Note: 显示专辑歌手菜单
     **/
    private void showSingerMenu(KGMusicForUI music) {
        // With exactly one singer entry, that singer's page opens directly. With several, a
        // chooser dialog lists them all. With none, the song's own singer id (cast to int) and
        // name are used.
        if (music.getSingerInfos() != null && music.getSingerInfos().length > 0) {
            if (music.getSingerInfos().length == 1) {
                openSingerDetail(music.getSingerInfos()[0].getId(), music.getSingerInfos()[0].getName());
            } else {
                List<AuthorInfo> singerList = new ArrayList<AuthorInfo>();
                for (SingerInfo singer : music.getSingerInfos()) {
                    singerList.add(new AuthorInfo(singer.getId(), singer.getName()));
                }
                new AuthorChooserDialog(fragment, singerList).show();
            }
        } else {
            openSingerDetail((int) music.getSingerId(), music.getSingerName());
        }
    }

    /**
     * @Note: 打开Singer Detail
     **/
    private void openSingerDetail(int id, String name) {
        Bundle bundles = new Bundle();
        bundles.putString("apm_from_page_source", "player");
        bundles.putString("singer_search", name);
        bundles.putInt("singer_id_search", id);
        bundles.putParcelable("singer_info", null);
        // The singer name is appended to the current play path before the singer page opens.
        ViperUtils.setPlayPath(ViperUtils.getPlayPath() + name);
        getFragment().startFragment(SingerDetailFragment.class, bundles);
    }

    /**
     * @Note: 收藏更新
     **/
    public void updateFavorite(KGMusicForUI song, boolean flag0, boolean flag1) {
        if (song == null || song == null) {
            return;
        }
        // Without a favourites playlist, nothing changes.
        Playlist playlist = MyFavUtils.getFavPlaylist();
        if (playlist != null) {
            int playlistId = playlist.getPlaylistId();
            String hash = song.getHash();
            // Whether the song is in the favourites playlist is decided by counting its hash
            // there. When it is present, it is removed unless a logged-in user tapped an animator
            // button showing fav. When it is absent, it is added unless a logged-in user tapped an
            // animator button not showing fav. For example, a logged-out user's tap always removes
            // a song that is present.
            boolean isExistFile = PlaylistSongDao.countByHash(playlistId, hash) > 0;
            if (isExistFile) {
                if (UserVipHelper.hasLoginUser() && flag1 && flag0) {
                    DebugLog.log("wwhLogRecent", "file exist and btn state is fav ,do nothing");
                } else {
                    KGPlaylistMusic playlistMusic = PlaylistSongDao.findByHash(playlist.getPlaylistId(), hash);
                    if (playlistMusic != null) {
                        List<KGPlaylistMusic> playlistMusicList = new ArrayList<KGPlaylistMusic>();
                        playlistMusicList.add(playlistMusic);
                        DebugLog.log("wwhLogRecent", "delete hash:" + song.getHash());
                        boolean flag3 = CloudFavoriteTool.getInstance().removeFromPlaylist(getContext(), playlistMusicList, playlist.getPlaylistId(), false);
                        // The playlist's download entry is removed only when the cloud removal
                        // succeeded and the playlist's list type is 1.
                        if (flag3 && playlist.getListType() == 1) {
                            DownloadManager.getInstance().removePlaylistDownload(playlistMusic.getMusicId(), playlist.getPlaylistId());
                        }
                    }
                }
            } else if (UserVipHelper.hasLoginUser() && flag1 && !flag0) {
                DebugLog.log("wwhLogRecent", "file not exist and btn state is not fav ,do nothing");
            } else {
                DebugLog.log("wwhLogRecent", "not exist hash:" + song.getHash());
                List<KGMusic> tracks = new ArrayList<KGMusic>();
                tracks.add(song);
                boolean uploadMsg = true;
                boolean isFromRecommend = true;
                CloudMusicModel model = new CloudMusicModel(uploadMsg, isFromRecommend, null, "SuperiorSpecialDetailFragment", false);
                CloudFavoriteTool.getInstance().addToPlaylist(uploadMsg, tracks, playlist, model, getContext().getMusicFeesDelegate());
            }
        }
    }

    @Override
    public boolean isItemEnabled(int index) {
        // Header rows are disabled and the row after the last song is enabled. A song row is
        // enabled unless its song is flagged disabled, and a null song counts as enabled.
        int position = index - getListDelegate().getListView().getHeaderViewsCount();
        if (position < 0) {
            return false;
        }
        if (position == getAdapter().getDataCount()) {
            return true;
        }
        KGMusicForUI musicForUI = getAdapter().getSong(position);
        return musicForUI == null || !musicForUI.isDisabled();
    }

    /**
     * @return ListDelegate
     * @Note: 获取ListDelegate
     **/
    public ListDelegate getListDelegate() {
        return fragment.getListDelegate();
    }

    /**
     * The song rows' menu: an item picked on a row is handled as onMenuItemClick does, with the
     * song list as the view the "play later" animation flies from.
     */
    public com.zaltatro.android.common.utils.QuickMenuHelper.MenuListener getMenuListener() {
        return new com.zaltatro.android.common.utils.QuickMenuHelper.MenuListener() {
            @Override
            public void onMenuItemClick(MenuItem item, int position) {
                // When there is no list delegate, a null view is passed on to onMenuItemClick.
                ListDelegate listDelegate = getListDelegate();
                AlbumSongMenuHandler.this.onMenuItemClick(item, position,
                        listDelegate != null ? listDelegate.getListView() : null);
            }
        };
    }

    /**
     * @return Activity
     * @Note: 获取 Activity
     **/
    public Activity getActivity() {
        return fragment.getActivity();
    }

    /**
     * @return String
     * @Note: 获取SourcePath
     **/
    public String getSourcePath() {
        return fragment.getSourcePath();
    }

    /**
     * @return AbsBaseActivity
     * @Note: 获取 Context
     **/
    public AbsBaseActivity getContext() {
        return fragment.getContext();
    }

    /**
     * @param position  歌曲position
     * @param playImmed 是否立即播放
     * @Note: 从 position 播放
     **/
    private void playFromPosition(final int position, final boolean playImmed) {
        // The try guards only the current-path step, so a failure there, such as a null song, is
        // logged and the album still plays.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    KGMusic[] songs = new KGMusic[1];
                    songs[0] = getAdapter().getSong(position);
                    BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(songs[0].getHash(), "", 1));
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
                // The list is copied, so later changes to the adapter do not alter the list passed
                // to playback.
                List<KGMusicForUI> musics = new ArrayList<KGMusicForUI>(getAdapter().getSongList());
                // The adapter position is converted with getRealPosition before playback starts.
                PlaybackServiceUtil.playAll(fragment.getContext(), musics, fragment.getAlbumAdapter().getRealPosition(position), -3L, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate(), playImmed);
                fragment.saveAlbumRecord(musics.size());
            }
        });
    }

    /**
     * @Note: 播放歌单添加
     **/
    private void addPendingToPlaylist() {
        // If the fragment is no longer alive, the queued positions are kept rather than cleared.
        if (!fragment.isAlive()) {
            return;
        }
        for (Integer position : pendingPositions) {
            KGMusicForUI song = getAdapter().getSong(position);
            try {
                PlaybackServiceUtil.addSong(getContext().getApplicationContext(), song, false, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
            } catch (CommonException e) {
                e.printStackTrace();
            }
        }
        pendingPositions.clear();
    }

    /**
     * @param music 歌曲
     * @Note: 显示专辑
     **/
    private void showAlbum(KGMusicForUI music) {
    }

    /**
     * @return 点击监听
     * @Note: 点击监听
     **/
    public View.OnClickListener getClickListener() {
        // The same listener instance is returned on every call.
        return itemClickListener;
    }

    /**
     * @return AlbumDetailAdapter
     * @Note: 获取Adapter
     **/
    public AlbumDetailAdapter getAdapter() {
        return fragment.getAlbumAdapter();
    }

}

/*
 * Handles taps and menu actions on the song rows of a playlist detail screen: playing or pausing a
 * song, queuing songs to play next, downloads, sharing, favourites, and opening the singer or
 * album page. Every list, adapter and activity lookup goes through the owning
 * BaseSpecialDetailFragment. The controller keeps only two pieces of state: pendingPositions,
 * filled by the play-later item and drained when its fly-in animation ends, and the current
 * SingerDetailLoader. Row clicks arrive through ListDelegateCallback with header views counted in
 * the position. Row buttons share one click listener that reads the song from the view's tag.
 */
package com.zaltatro.android.netmusic.bills.special.superior.util;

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
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialSongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.ui.BaseSpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.widget.ScaleAnimatorImageView;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description :歌曲列表点击操作事件处理类
 */
public class SpecialSongController implements ListDelegate.ListDelegateCallback {

    /**
     * 添加列表将要播放的歌曲位置
     */
    public List<Integer> pendingPositions = new ArrayList<>();
    /**
     * Owning screen; it also supplies the adapter through createAdapter, the list delegate, the
     * page path and the fees delegate used below.
     */
    private BaseSpecialDetailFragment fragment;
    /**
     * Held so a new multi-singer lookup can cancel the one still pending.
     */
    private SingerDetailLoader singerHelper;

    public SpecialSongController(BaseSpecialDetailFragment fragment) {
        this.fragment = fragment;
    }


    public BaseSpecialDetailFragment getFragment() {
        return fragment;
    }

    @Override
    public void onItemChecked(int position) {
        // Forwarded to the adapter's own click handling only while edit mode is off.
        if (!fragment.getEditModeDelegate().isEditing()) {
            fragment.createAdapter().onItemClick(position);
        }
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        UserVipHelper.setPlaySource("歌单");
        // List positions count header views, so subtract them to get the adapter index. For
        // example, with 1 header, position 4 is song 3. A negative index (a header), the divider
        // row, or a row with no song is ignored.
        final int index = position - getFragment().getListDelegate().getListView().getHeaderViewsCount();
        if (index < 0 || index == getAdapter().getDividerPosition())
            return;
        final KGMusic music = getAdapter().getSong(index);
        if (music == null)
            return;

        if (DebugLog.isDebug)
            DebugLog.debug("listItemClick");

        getListDelegate().setAdapter(getAdapter());


        // 点击的列表是当前列表播放则切换暂停播放
        if (isSettingMatch(fragment.getPlaylistId(), fragment.getPlaylistUserId())
                && PlaybackServiceUtil.isCurrentSong(music)) {
            // This list is the one saved as now playing and the tapped song is the current one, so
            // the tap only toggles pause and play.
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            } else {
                PlaybackServiceUtil.play();
            }
            fragment.setSelectedPosition(index);
        } else if (fragment.getSelectedPosition() == index
                && PlaybackServiceUtil.isCurrentSong(music)) {
            // The row is already selected and its song is current, but the list id check above
            // failed. After the fly animation, playback is resumed, not restarted. getChildAt
            // takes an offset among the visible children, and if the row is off screen the clicked
            // view is animated instead.
            final View newView = listView.getChildAt(position - listView.getFirstVisiblePosition());

            FlyAnimationUtil.flyFromLeftEdge(getBaseActivity(),
                    (newView == null ? view : newView), new FlyAnimationUtil.AnimationCallback() {

                        @Override
                        public void onAnimationFinished() {
                            PlaybackServiceUtil.play();
                        }
                    });
        } else {
            // Any other tap: after the animation the whole adapter list is handed to the player,
            // starting at this index. The selection moves right away rather than after the
            // animation.
            final View newView = listView.getChildAt(position - listView.getFirstVisiblePosition());
            FlyAnimationUtil.flyFromLeftEdge(getBaseActivity(),
                    (newView == null ? view : newView),
                    new FlyAnimationUtil.AnimationCallback() {

                        @Override
                        public void onAnimationFinished() {
                            // Flags the song as started by a tap before playMusicAt queues it.
                            music.setPlayByClick(true);
                            playMusicAt(index, false);

                        }
                    });
            fragment.setSelectedPosition(index);
        }
        // Set on every tap that gets this far, whichever branch ran.
        fragment.setItemClicked(true);
    }

    @Override
    public void onMenuItemClick(MenuItem item, final int position, final View view) {
        UserVipHelper.setPlaySource("歌单");
        // Unlike onItemClick, position is used as the adapter index as it is, with no header
        // offset.
        final KGMusicForUI music = getAdapter().getSong(position);
        ClickEventTrace.reportMenuSource(item.getItemId(), fragment.getApplicationContext(), getSourcePath());
        // Stays true only for the single-buy item; both download items clear it and fall through
        // into the shared download code.
        boolean isSingleBuy = true;

        switch (item.getItemId()) {
            case R.id.pop_rightmenu_addto:
                if (music != null) {
                    KGSong kgSong = music.toKGSong();
                    List<KGSong> kgSongs = new ArrayList<>();
                    kgSongs.add(kgSong);
                    // Caches the song list under this fragment's class name before the
                    // add-to-playlist picker opens.
                    SearchResultCache.getInstance()
                            .setCachedResult(new SearchResultCache.SearchSnapshot(fragment.getClass().getName(), KGMusic.convertSongs(kgSongs)));
                    KGSystemUtil.addToPlayList(getBaseActivity(), music, -1L, "SuperiorSpecialDetailFragment");
                }
                break;
            case R.id.pop_rightmenu_playlater:
                // Positions build up until a fly-in animation ends. The first animation to finish
                // adds every position collected so far, and the later ones find the list empty.
                this.pendingPositions.add(position);
                FlyAnimationUtil.flyInToPlaylist(getBaseActivity(), view,
                        new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                playPendingMusic();
                            }
                        });
                break;
            case R.id.pop_rightmenu_info:
                ConfirmDialogHelper.showMusicConfirmDialog(music, getFragment().getSpecialId(), getFragment(), true);
                break;
            case R.id.pop_rightmenu_download:
            case R.id.pop_rightmenu_download_fee:
                isSingleBuy = false;
                // 继续执行下面的下载逻辑
            case R.id.pop_rightmenu_single_buy:
                KGMusic kgmusic1 = getAdapter().getSong(position);
                if (kgmusic1 != null) {
                    kgmusic1.setSourceType(10008);
                    final String savePath = SDcardManager.resolvePath("/viper/down_c/default/");

                    fragment.downloadMusicWithSelector(kgmusic1, savePath, isSingleBuy);
                }
                break;
            case R.id.pop_rightmenu_shareto:
                // Without a network, sharing is abandoned here with no further action.
                if (!DisplayUtils.checkNetworkAvailable(getActivity()))
                    return;
                ShareSong song = ShareSong.create(music, fragment.getListTitle(), fragment.getListSubtitle());
                song.statSource = "14";
                song.statExtra = "1";
                ShareHelper.shareSongCounterSign(getBaseActivity(), song);
                break;
            case R.id.pop_rightmenu_similar:
                KGSystemUtil.searchSimilarSong(music, getFragment(), getSourcePath());
                break;
            case R.id.pop_rightmenu_singer:
                openSingerFromMusic(music);
                break;
            case R.id.pop_rightmenu_album:
                openAlbumDetail(music);
                break;
            case R.id.pop_rightmenu_fav:
                // Adds through MyFavUtils under the screen's page key, with the activity's fees
                // delegate.
                MyFavUtils.getInstance()
                        .addFavorite(fragment.getPageKey(), music, "SuperiorSpecialDetailFragment",
                                fragment.getContext().getMusicFeesDelegate());
                break;
            default:
                break;
        }
    }

    /**
     * The album and singer ids are cast from long to int for the bundle, and the album name fills
     * both title keys.
     */
    private void openAlbumDetail(KGMusicForUI music) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", (int) music.getAlbumID());
        bundle.putString("singer", music.getSingerName());
        bundle.putString("mTitle", music.getAlbumName());
        bundle.putString("mTitleClass", music.getAlbumName());
        bundle.putInt("singerid", (int) music.getSingerId());
        getFragment().startFragment(AlbumDetailFragment.class, bundle);
    }

    private void openSingerFromMusic(KGMusicForUI music) {
        // No singer info opens nothing and one singer opens directly. Several singers are resolved
        // through SingerDetailLoader, and any load still pending is cancelled first so only the
        // latest request navigates.
        if (music.getSingerInfos() == null || music.getSingerInfos().length <= 0) {
            return;
        }
        if (music.getSingerInfos().length == 1) {
            openSingerDetail(music.getSingerInfos()[0]);
        } else {
            if (singerHelper != null)
                singerHelper.cancel();
            singerHelper = new SingerDetailLoader();
            singerHelper.setListener(new SingerDetailLoader.SingerDetailListener() {
                @Override
                public void onLoaded(AuthorDetail result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("apm_from_page_source", "player");
                    // A null result still opens the singer page, only without the search name and
                    // id.
                    if (result != null) {
                        bundle.putString("singer_search", result.authorName);
                        bundle.putInt("singer_id_search", result.authorId);
                    }
                    bundle.putParcelable("singer_info", null);
                    fragment.startFragment(SingerDetailFragment.class, bundle);
                }
            });
            // The host activity must be an AbsFrameworkActivity, or this cast throws
            // ClassCastException.
            singerHelper.load((AbsFrameworkActivity) getActivity(), music);
        }
    }

    private void openSingerDetail(SingerInfo singer) {
        Bundle bundle = new Bundle();
        bundle.putString("apm_from_page_source", "player");

        bundle.putString("singer_search", singer.getName());
        bundle.putInt("singer_id_search", singer.getId());
        bundle.putParcelable("singer_info", null);
        // Only this single-singer route appends the singer name to the global play path.
        ViperUtils.setPlayPath(ViperUtils.getPlayPath() + singer.getName());
        getFragment().startFragment(SingerDetailFragment.class, bundle);
    }

    /**
     * 收藏
     *
     * @param fromScaleViewClick 是否来自动效的心
     */
    public void toggleFavorite(KGMusicForUI entity, boolean alreadyFav, boolean fromScaleViewClick) {
        // Adds or removes the song in the user's favourites playlist, deciding by whether its hash
        // is stored locally in that playlist. For a logged-in user tapping the animated heart,
        // adding happens only when alreadyFav is true and removing only when it is false; the
        // other combinations return early. Nothing happens if there is no favourites playlist.
        if (entity == null || entity == null)
            return;
        Playlist favList = MyFavUtils.getFavPlaylist();
        if (favList != null) {
            final int id = favList.getPlaylistId();
            String hash = entity.getHashValue();
            entity.getSongName();
            //判断该歌曲是否已在收藏歌单中
            boolean isExistHash;
            long playlistId = PlaylistSongDao
                    .findPlaylistIdByHash((long) id, hash);
            // An id above 0 is taken to mean the hash is already stored in the favourites list.
            isExistHash = playlistId > 0;

            if (!isExistHash) {
                //登录用户点击动效的爱心，歌曲不在收藏且按钮为未收藏状态，则什么都不做
                if (UserVipHelper.hasLoginUser() && fromScaleViewClick && !alreadyFav) {
                    DebugLog.log("wwhLogRecent", "file not exist and btn state is not fav ,do nothing");
                    return;
                }

                DebugLog.log("wwhLogRecent", "not exist hash:" + entity.getHashValue());
                final List<KGMusicForUI> songs = new ArrayList<>();
                songs.add(entity);
                CloudMusicModel model = new CloudMusicModel(true, true, null,
                        "SuperiorSpecialDetailFragment",
                        false);
                CloudFavoriteTool.getInstance().addToPlaylist(true, songs, favList, model, getBaseActivity().getMusicFeesDelegate());
            } else {
                //登录用户点击动效的爱心，歌曲已在收藏且按钮为已收藏状态，则什么都不做
                if (UserVipHelper.hasLoginUser() && fromScaleViewClick && alreadyFav) {
                    DebugLog.log("wwhLogRecent", "file exist and btn state is fav ,do nothing");
                    return;
                }
                KGPlaylistMusic song = PlaylistSongDao
                        .findByHash(favList.getPlaylistId(), hash);
                // Removal needs the stored playlist row; if it cannot be found, nothing is
                // removed.
                if (song != null) {
                    List<KGPlaylistMusic> songs = new ArrayList<>();
                    songs.add(song);
                    // 取消喜欢
                    DebugLog.log("wwhLogRecent", "delete hash:" + entity.getHashValue());
                    if (CloudFavoriteTool.getInstance().removeFromPlaylist(
                            getBaseActivity(), songs, favList.getPlaylistId(), false)) {
                        // Only after a removal that reports success, and only for a favourites
                        // list of type 1, is the song's download for that playlist also removed.
                        if (favList.getListType() == 1) {
                            DownloadManager
                                    .getInstance()
                                    .removePlaylistDownload(song.getMusicId(), favList.getPlaylistId());
                        }
                    }
                }
            }
        }
    }

    public boolean isItemDisabled(int position) {
        // Uses the same header offset as onItemClick. Headers are enabled, the divider is
        // disabled, and a song row is disabled when it is missing or not enabled.
        int index = position - getListDelegate().getListView().getHeaderViewsCount();
        if (index < 0)
            return false;
        if (index == getAdapter().getDividerPosition())
            return true;

        KGMusicForUI music = getAdapter().getSong(index);
        return music == null || (!music.isEnabled());
    }

    public ListDelegate getListDelegate() {
        return fragment.getListDelegate();
    }

    public Activity getActivity() {
        return fragment.getActivity();
    }

    public String getSourcePath() {
        return fragment.getSourcePath();
    }

    public AbsBaseActivity getBaseActivity() {
        return fragment.getContext();
    }

    public SpecialSongListAdapter getAdapter() {
        // Every adapter access in this class goes through fragment.createAdapter.
        return fragment.createAdapter();
    }

    /**
     * Shared listener for the row buttons; each view's tag must hold its KGMusicForUI, and the
     * view id picks the action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KGMusicForUI kgSong = (KGMusicForUI) v.getTag();
            int i = v.getId();
            if (i == R.id.btn_fav) {
                boolean isScaleView = v instanceof ScaleAnimatorImageView;
                // Only a ScaleAnimatorImageView carries hasFav; any other fav button counts as not
                // favourite.
                boolean alreadyFav = isScaleView ? ((ScaleAnimatorImageView) v).hasFav : false;
                if (alreadyFav) {
                    final Playlist favouriteList = MyFavUtils.getFavPlaylist();
                    final ScaleAnimatorImageView finalIv = ((ScaleAnimatorImageView) v);
                    final List<KGMusicForUI> songs = new ArrayList<>();
                    songs.add(kgSong);
                    // When hasFav is set, the song may not be a cloud song, or the cloud favourite
                    // add may fail. In either case the local fav state and the heart are reset to
                    // not favourite and toggleFavorite is skipped. Otherwise toggleFavorite still
                    // runs.
                    if (MusicCloudUtils.checkCloudMusic(kgSong) == null
                            || !CloudFavoriteTool.getInstance()
                            .addToFavorite(KGCommonApplication.getContext(),
                                    favouriteList, songs)) {
                        MyFavUtils.getInstance().setFavState(false,
                                MyFavUtils.toFavKeys(songs));
                        finalIv.setHasFav(false);
                        return;
                    }
                }
                toggleFavorite(kgSong, alreadyFav, isScaleView);
            } else if (i == R.id.btn_download) {
                if (kgSong != null) {
                    // Same path and source type as the menu download, always as a download that is
                    // not a single buy.
                    kgSong.setSourceType(10008);
                    final String savePath = SDcardManager.resolvePath("/viper/down_c/default/");
                    fragment.downloadMusicWithSelector(kgSong, savePath, false);
                }
            } else if (i == R.id.btn_share) {
                // No network means nothing is shared.
                if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
                    return;                }

                ShareSong song = ShareSong.create(kgSong, fragment.getListTitle(),
                        fragment.getListSubtitle());

                song.statSource = "14";
                song.statExtra = "1";
                ShareHelper.shareSongCounterSign(getBaseActivity(), song);
            }
        }
    };

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * 判断正在播放的是否为该列表
     *
     * @param listId 歌单ID
     * @param userId 用户ID
     */
    private boolean isSettingMatch(int listId, long userId) {
        // True only when both the list id and the user id saved as the now-playing discovery list
        // equal the arguments.
        int currentDiscoveryPlayListId = SettingPreferences
                .getInstance().getCurrentDiscoveryPlayListId();
        long currentDiscoveryPlayListUserId = SettingPreferences
                .getInstance().getCurrentDiscoveryPlayListUserId();

        return currentDiscoveryPlayListId == listId && currentDiscoveryPlayListUserId == userId;
    }

    /**
     * 播放列表中选中的音乐
     *
     * @param position 对应的position
     * @param forceNew 是否强制开始播放
     */
    private void playMusicAt(final int position, final boolean forceNew) {

        // Work runs as a TaskExecutor task. Setting the current play path from the song hash is
        // best effort: any exception is logged and playback still goes ahead.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 设置一下当前播放的路径
                try {
                    KGMusic kgmusic = getAdapter().getSong(position);
                    BackgroundServiceUtil
                            .setCurrentPath(PlayKeyCache
                                    .buildKey(
                                            new KGMusic[]{
                                                    kgmusic}[0]
                                                    .getHashValue(), "",
                                            1));
                } catch (Exception igone) {
                    DebugLog.logError(igone);
                }
                final List<KGMusic> songs = new ArrayList<>();
                // The player receives a copy of every adapter song, and getPositionIndex converts
                // the row index into the start index in that list.
                songs.addAll(getAdapter().getSongs());

                PlaybackServiceUtil.playAll(
                        fragment.getContext(), songs, fragment.createAdapter().getPositionIndex(position),
                        -3L, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate(),
                        forceNew);
                // The count shown is the size of the list handed to the player.
                fragment.updateSongCount(songs.size());
            }
        });

    }


    /**
     * 播放要播放的列表
     */
    private void playPendingMusic() {
        // If the screen is gone, nothing is added and the queued positions are kept rather than
        // cleared.
        if (!fragment.isAlive()) {
            return;
        }
        for (Integer position : pendingPositions) {
            KGMusicForUI kgSong = getAdapter().getSong(position);
            try {
                // A CommonException for one song is logged and the loop goes on with the next.
                PlaybackServiceUtil.addSong(
                        getBaseActivity().getApplicationContext(), kgSong,
                        false, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
            } catch (CommonException e) {
                DebugLog.logError(e);
            }
        }
        // Cleared only after the whole batch, so each collected position is queued once.
        pendingPositions.clear();
    }

}

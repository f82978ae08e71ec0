/*
 * Handles the favourite button of a playlist detail screen. favorite either saves the playlist and
 * its loaded songs to the cloud list, or, when a local record already exists, asks through a
 * dialog whether to remove it. A request made while logged out opens the login screen and is
 * stored in pendingAction and pendingComment, and onFavoriteClick replays it later with force
 * false. A successful removal notifies the FavoriteCallback and posts a SpecialCollectEvent on the
 * default EventBus. All playlist data is read from the fragment given to the constructor.
 */
package com.zaltatro.android.netmusic.bills.special.superior.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.b.SpecialFavDeleteDialog;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialCollectEvent;
import com.zaltatro.android.netmusic.bills.special.superior.ui.BaseSpecialDetailFragment;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SpecialFavoriteController {

    private BaseSpecialDetailFragment fragment;
    /**
     * Set when favorite stops for login; cleared by onFavoriteClick or by any favorite call that
     * gets past the login check.
     */
    private boolean pendingAction;
    private String pendingComment;
    private SpecialFavDeleteDialog dialog;
    /**
     * Taken from the fragment once in the constructor, so it is the fragment's context at
     * construction time.
     */
    private Context context;

    private FavoriteCallback listener;

    public SpecialFavoriteController(SpecialDetailFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
    }


    public void setListener(FavoriteCallback listener) {
        this.listener = listener;
    }

    /**
     * The preserved argument lands in event.flag; showDeleteDialog passes false after a successful
     * removal, with the fragment's song count as position and its create time as timestamp.
     */
    public void postCollectEvent(String message, boolean preserved, int position, long timestamp) {
        SpecialCollectEvent event = new SpecialCollectEvent();
        event.text = message;
        event.flag = preserved;
        event.position = position;
        event.timestamp = timestamp;
        EventBus.getDefault().post(event);
    }

    private Context getContext(){
        return context;
    }

    /**
     * Returns how many local favourited playlists match this screen; favorite treats any count
     * above zero as already favourited.
     */
    private int countFavorites() {
        Playlist playlist = fragment.getPlaylist();
        int count = 0;

        // 查询本地已收藏歌单的记录
        if (playlist != null && fragment.getPlayMode() == 3) {
            count = KGPlayListDao.countMusiclibPlaylists(playlist.getPosition(), 2);
        } else {
            count = KGPlayListDao.countPlaylistsInSource(fragment.getCreateTime(), fragment.getSongCount(), 2, fragment.getPlayMode());
        }

        // 未查到时换用另一个标识再查一次
        if (count == 0) {
            // Retries by total song count only when the first lookup found nothing; if that lookup
            // throws, the exception is logged and the count stays 0.
            try {
                count = KGPlayListDao.countMusiclibPlaylists(fragment.getTotalSongCount(), 2);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return count;
    }

    /**
     * Does nothing unless a request is pending from a logged-out attempt; the flag and comment are
     * cleared before the retry, so a second click does nothing.
     */
    public void onFavoriteClick(View view) {
        if (pendingAction) {
            pendingAction = false;
            String comment = pendingComment;
            pendingComment = "";
            favorite(view, false, comment);
        }
    }

    /**
     * With force true the save branch is skipped even when the count is 0, and control goes to the
     * existing-record branch; there, a null v only shows a repeat toast.
     */
    public void favorite(View v, boolean force, String message) {
        /**
         * 收藏歌单
         */
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(getContext(), true, false);
            pendingComment = message;
            pendingAction = true;
            return;
        }
        pendingAction = false;
        // Runs before the network check, so the search cache is cleared even when the call then
        // returns for lack of a network.
        SearchResultCache.getInstance().clearCachedResult();

        if (!DisplayUtils.checkNetworkAvailable(context)) {
            return;
        }

        String tags = "";
        String image = "";
        Playlist playlist = fragment.getPlaylist();
        // The cover image is used as the tags value; only when it is empty are the tag names
        // joined with commas, for example tags A and B give "A,B" once the trailing comma is
        // removed.
        if (playlist != null) {
            tags = playlist.getCoverImage();
            if (TextUtils.isEmpty(tags)) {
                final ArrayList<Playlist.PlaylistTag> arrayList = playlist.getTags();
                if (arrayList != null && !arrayList.isEmpty()) {
                    final StringBuilder tagBuilder = new StringBuilder();
                    for (Playlist.PlaylistTag tag : arrayList) {
                        tagBuilder.append(tag.getTagName()).append(",");
                    }
                    if (tagBuilder.length() > 0) {
                        tagBuilder.deleteCharAt(tagBuilder.length() - 1);
                    }
                    tags = tagBuilder.toString();
                }
            }
            image = playlist.getBackgroundImage();
        }

        // 查询本地已收藏歌单的记录
        int count = countFavorites();

        // Saving needs no local record and force false; the fragment's song list must also be
        // non-empty, otherwise an empty-list toast is shown.
        if (count <= 0 && !force) {
            if (fragment.getSongs() != null && fragment.getSongs().size() > 0) {
                DisplayUtils.preventRepeatClick(v, 1000);
                // 未收藏
                Playlist pl = new Playlist();
                // The create time set here from getListCreateTime is overwritten below with
                // getCreateTime once the song list has loaded.
                pl.setCreateTime(fragment.getListCreateTime());
                pl.setIntroduction(fragment.getPlaylistIntroduction());
                pl.setCollectCount(fragment.getTotalSongCount());
                pl.setCoverImage(tags);
                pl.setBackgroundImage(image);
                pl.setPlayMode(fragment.getPlayMode());
                pl.setListType(fragment.getPlaylistCloudId());

                if(!fragment.isSongListLoaded()){ // 歌曲列表未加载完成
                    fragment.showToast("收藏失败，请重新刷新页面");
                }else{
                    pl.setCreateTime(fragment.getCreateTime());

                    // isSongListLoaded is already true in this branch, so only play mode 3 picks
                    // the total song count.
                    if (fragment.isSongListLoaded() && fragment.getPlayMode() == 3) { 	//设置歌曲数 所有歌曲
                        pl.setSongCount(fragment.getTotalSongCount());
                    } else {		//部分歌曲
                        pl.setSongCount(fragment.getSongCount());
                    }

                    try
                    {
                        FeeCallback musicFeesDelegate = null;
                        // Without an attached activity nothing is saved and no message is shown;
                        // an exception from the cast or the save is printed and swallowed.
                        if(fragment.getActivity() != null){
                            musicFeesDelegate = ((AbsBaseActivity)fragment.getActivity()).getMusicFeesDelegate();
                            CloudPlaylistManager.getInstance().favoritePlaylist(pl, fragment.getContext(), fragment.getSongs(), musicFeesDelegate);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } else {
                fragment.showToast(R.string.all_favorite_song_is_empty);
            }
        } else {
            if (v != null) {
                showDeleteDialog(count, message);
            } else {
                // With no view to anchor a dialog, a repeat-favourite toast is shown instead.
                fragment.showToast(R.string.kg_tip_fav_playlist_failure_Repeat);
            }
        }
    }

    /**
     * Builds a confirmation that outside touches cannot dismiss; the positive button cancels the
     * favourite and, only when cancelFavoritePlaylist returns true, calls the listener and posts
     * the collect event.
     */
    private void showDeleteDialog(final int playlistId, final String message) {
        if (dialog != null&&dialog.isShowing()) { //防止弹出多个弹窗
            dialog.dismiss();
        }
        dialog = new SpecialFavDeleteDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(getContext().getString(R.string.kg_tip_delete_playlist));
        dialog.setDividerBackground(R.color.viper_special_del_dialog_divider_color);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                //删除歌单
                Playlist pl = fragment.getPlaylist();
                int playMode = 0;
                if (pl != null) {
                    playMode = pl.getPlayMode();
                }

                CloudPlaylistManager plManager = CloudPlaylistManager.getInstance();
                if (plManager.cancelFavoritePlaylist(getContext(), playlistId,
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_success),
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_fail))) {

                    if (listener != null) listener.onResult(message);

                    postCollectEvent(message, false, fragment.getSongCount(), fragment.getCreateTime());
                }
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        dialog.show();
    }

    /**
     * Receives the message that was passed to favorite, after a favourite has been removed
     * successfully.
     */
    public static interface FavoriteCallback {
        void onResult(String message);
    };
}

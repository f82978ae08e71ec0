/*
 * Handles the album's favourite button and deleting the album's saved playlist. onFavoriteClick
 * first sends a logged-out user to the login screen, then checks the network and looks up a
 * playlist for the album through KGPlayListDao. Depending on that lookup, it either opens the
 * delete dialog, shows a toast, or passes the album's songs and the activity's fee callback to
 * CloudPlaylistManager.favoriteAlbumSongs. A confirmed and successful deletion notifies the
 * registered PlaylistListener and posts a SpecialCollectEvent on the default EventBus.
 */
package com.zaltatro.android.netmusic.album.detail.controller;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.album.detail.ui.AlbumBaseDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.b.SpecialFavDeleteDialog;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialCollectEvent;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * @Note: 收藏歌单
 */
public class AlbumPlaylistController {
    private AlbumBaseDetailFragment fragment;
    /**
     * Written by getPlaylistPosition only when its lookup finds no playlist, and later sent as the
     * event position after a deletion.
     */
    private int pendingPosition;
    private Context context;
    /**
     * Set when a click was redirected to login, and reset on the next click made while logged in;
     * pendingSource keeps that click's source string.
     */
    private boolean loggedOutPending;
    private String pendingSource;

    /**
     * The last dialog shown is kept so that a dialog still on screen can be dismissed before a new
     * one opens.
     */
    private SpecialFavDeleteDialog dialog;
    /**
     * Receives the page source string after a confirmed deletion succeeds.
     */
    public interface PlaylistListener {
        void onPlaylistDeleted(String str);
    }
    private PlaylistListener listener;
    public void setListener(PlaylistListener listener) {
        this.listener = listener;
    }

    /**
     * @Note: 构造
     **/
    public AlbumPlaylistController(AlbumBaseDetailFragment fragment) {
        this.fragment = fragment;
        // The context is captured once at construction and reused by every dialog and toast here.
        this.context = fragment.getContext();
    }

    /**
     * @Note: 发送事件
     **/
    public void postFavoriteEvent(String str, boolean fav, int position, long userId) {
        SpecialCollectEvent event = new SpecialCollectEvent();
        event.text = str;
        event.flag = fav;
        event.position = position;
        // The user id is carried in the event's timestamp field.
        event.timestamp = userId;
        EventBus.getDefault().post(event);
    }

    /**
     * @Note: 获取Context
     **/
    private Context getContext() {
        return context;
    }

    /**
     * @Note: 获取歌单position
     **/
    private int getPlaylistPosition() {
        // The count returned by the DAO for this album is then used as a playlist id lookup. If a
        // playlist is found, its id is returned; otherwise the count itself is returned and stored
        // in pendingPosition. For example, a count of 0 with no matching playlist returns 0.
        int position = KGPlayListDao.countMusiclibPlaylists(fragment.getAlbumId(), 2);
        Playlist playlist = KGPlayListDao.getPlaylistById(position);
        if (playlist != null) {
            return playlist.getPlaylistId();
        }
        pendingPosition = position;
        return position;
    }

    /**
     * @Note: 收藏点击
     **/
    public void onFavoriteClick(View view, boolean fav, String s) {
        // Without a logged-in user, nothing else happens: the login screen opens and the click is
        // remembered.
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(getContext(), true, false);
            pendingSource = s;
            loggedOutPending = true;
            return;
        }
        loggedOutPending = false;
        // The cached search result is cleared only for clicks made while logged in, before the
        // network check.
        SearchResultCache.getInstance().clearCachedResult();
        // When offline, the method returns without any message.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            return;
        }
        int position = getPlaylistPosition();
        // The album counts as already saved when the lookup is positive or fav is true. With a
        // view, the delete dialog opens; with a null view, a repeat-failure toast is shown
        // instead. For example, fav=true with view=null shows the toast.
        if (position > 0 || fav) {
            if (view != null) {
                showDeleteDialog(position, s);
                return;
            }
            fragment.showToast(R.string.kg_tip_ablum_playlist_failure_Repeat);
            return;
        }
        // Only a non-empty song list is favourited; a null or empty list falls through to the
        // empty-list toast.
        if (fragment.getSongList() != null && fragment.getSongList().size() > 0) {
            DisplayUtils.blockClicks(view, 1000);
            // The cast requires the fragment to be attached to an AbsBaseActivity, because its fee
            // delegate is passed into the favourite call.
            final FeeCallback fees = ((AbsBaseActivity) fragment.getActivity()).getMusicFeesDelegate();
            CloudPlaylistManager.getInstance().favoriteAlbumSongs(fragment.getSingerName(), fragment.getSingerId(), fragment.getAlbumName(),
                    fragment.getAlbumId(), fragment.getContext(), KGMusic.toSongs(fragment.getSongList()), fees);
            return;
        }
        fragment.showToast(R.string.all_favorite_song_is_empty);
    }

    /**
     * @param playlistId 歌单position
     * @Note: 显示删除歌单
     **/
    private void showDeleteDialog(final int playlistId, final String pageSrc) {
        // A dialog still showing is dismissed first, so two delete dialogs never stack.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new SpecialFavDeleteDialog(getContext());
        // Touching outside the dialog does not close it; only its buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(getContext().getString(R.string.kg_tip_delete_playlist));
        dialog.setDividerBackground(R.color.viper_special_del_dialog_divider_color);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onPositiveClick() {
                // The two strings are the success and failure messages. The listener and the event
                // are triggered only when the cancel call returns true.
                if (CloudPlaylistManager.getInstance().cancelFavoritePlaylist(getContext(), playlistId,
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_success),
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_fail))) {
                    if(listener!=null){
                        listener.onPlaylistDeleted(pageSrc);
                    }
                    // The event carries fav=false and the last value getPlaylistPosition stored,
                    // which changes only when its lookup found no playlist.
                    postFavoriteEvent(pageSrc, false, pendingPosition, fragment.getUserId());
                }
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show();
    }

}

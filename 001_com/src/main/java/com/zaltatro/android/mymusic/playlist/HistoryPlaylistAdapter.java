/*
 * Binds recently played playlist or album rows (AlbumItem) to list rows showing a cover, a name
 * and a last-played date, and starts playback when a row is chosen. The isHistory flag, fixed in
 * the constructor, switches the row decorations, the tracking ids, the event type posted on delete
 * and the path a click takes. A delete tap confirms through a MessageDialog, then removes the row
 * from PlaylistDao and from the adapter list and posts a PlaylistChangedEvent. A row click goes to
 * one of three paths: a NetRequestor request whose results come back through this adapter's
 * RequestCallback methods, a cloud fetch on a TaskExecutor thread, or a synchronous local database
 * lookup. Each path ends in PlaybackServiceUtil.playAll, and the row's last play time is then
 * stamped and saved.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FavoriteUtils;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.mymusic.model2.PlaylistChangedEvent;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloud.CloudPlaylistFetcher;
import com.zaltatro.framework.mymusic.cloud.CloudSongEntry;
import com.zaltatro.framework.mymusic.cloud.SongListData;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The NetRequestor built in the constructor gets this adapter as its callback, so songs it loads
 * for a click come back to onSongsLoaded or onPlaylistSongsLoaded and are played there.
 */
public class HistoryPlaylistAdapter extends AbstractKGAdapter<AlbumItem> implements NetRequestor.RequestCallback {
    private Context context;
    private DelegateFragment fragment;
    private NetRequestor netHelper;
    private String sourceTag;
    /**
     * Assigned only in the constructor, so every row of one adapter instance is bound and handled
     * in the same mode.
     */
    private boolean isHistory = false;

    public HistoryPlaylistAdapter(DelegateFragment fragment, boolean isHistory) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.isHistory = isHistory;
        // Computed once and shared by the NetRequestor, by CloudPlaylistFetcher.fetch and as the
        // prefix of each song's source string in loadPlaylistMusics.
        sourceTag = "" + (isHistory ? ""
                : "");
        this.netHelper = new NetRequestor(fragment, this, sourceTag);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder = null;
        // Holder pattern: the row is inflated and its child views are looked up only when no
        // recycled view is supplied, and the holder is kept in the view's tag so later binds skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kg_history_playlist_adapter, parent, false);
            viewHolder = new ViewHolder2();
            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.playlist_pix_image);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.playlist_listname);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.playlist_date);
            viewHolder.byNameText = (TextView) convertView.findViewById(R.id.playlist_by_name);
            viewHolder.deleteButton = convertView.findViewById(R.id.btn_delete);
            viewHolder.albumIconTag = (ImageView) convertView.findViewById(R.id.history_album_icon_tag_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder2) convertView.getTag();
        }

        // Both branches set the visibility explicitly, so a recycled row never keeps a stale
        // state.
        if (isHistory) {
            viewHolder.albumIconTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.albumIconTag.setVisibility(View.GONE);
        }

        AlbumItem playlist = getItem(position);
        // Rows whose list source is 2, and every row in history mode, take a size-adjusted URL
        // from DisplayUtils. When that URL is empty, a fixed set of special ids each map to a
        // bundled drawable and any other id gets the default playlist icon.
        if (playlist.getListSource() == 2 || isHistory) {
            String imagePath = DisplayUtils.getSizedImageUrl(context, playlist.getListImg(), 3, false);
            if (TextUtils.isEmpty(imagePath)) {
                if (playlist.getSpecialId() == 784856) {
                    viewHolder.coverImage.setImageResource(R.drawable.new_entry_first_bill_1_icon);
                } else if (playlist.getSpecialId() == 615185) {
                    viewHolder.coverImage.setImageResource(R.drawable.new_entry_first_bill_2_icon);
                } else if (playlist.getSpecialId() == 2832379) {
                    viewHolder.coverImage.setImageResource(R.drawable.new_entry_first_bill_3_icon);
                } else if (playlist.getSpecialId() == 623055) {
                    viewHolder.coverImage.setImageResource(R.drawable.new_entry_second_bill_1_icon);
                } else if (playlist.getSpecialId() == 2743373) {
                    viewHolder.coverImage.setImageResource(R.drawable.new_entry_second_bill_2_icon);
                } else if (playlist.getSpecialId() == 538919) {
                    viewHolder.coverImage.setImageResource(R.drawable.new_entry_second_bill_3_icon);
                } else if (playlist.getSpecialId() == 2605382) {
                    viewHolder.coverImage.setImageResource(R.drawable.new_entry_third_bill_1_icon);
                } else if (playlist.getSpecialId() == 2832378) {
                    viewHolder.coverImage.setImageResource(R.drawable.new_entry_third_bill_2_icon);
                } else if (playlist.getSpecialId() == 2605378) {
                    viewHolder.coverImage.setImageResource(R.drawable.new_entry_third_bill_3_icon);
                } else {
                    viewHolder.coverImage.setImageResource(R.drawable.viper_playlist_zone_default_icon);
                }
            } else {
                // Glide.with(fragment) ties the load to the fragment's lifecycle, and the error
                // drawable covers a failed download.
                Glide.with(fragment).load(imagePath).error(R.drawable.viper_playlist_zone_default_icon).into(viewHolder.coverImage);
            }
        } else {
            if ("".equals(playlist.getListName())) {
                viewHolder.coverImage.setImageResource(R.drawable.kg_my_fav_list_default_icon);
            } else {

                // For the other rows, formatCoverUrl fills the {size} placeholder before loading.
                String imagePath = formatCoverUrl(playlist.getListImg(), playlist);
                Glide.with(fragment).load(imagePath).error(R.drawable.viper_playlist_zone_default_icon).into(viewHolder.coverImage);
            }
        }

        viewHolder.nameText.setText(playlist.getListName());
        // The else branch clears the drawables because a recycled row may still carry the charge
        // icon from a row with list source 1.
        if (isHistory) {
            if (playlist.getListSource() == 1) {
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources()
                        .getDrawable(R.drawable.charge_icon), null);
            } else {
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        // The date text starts from formatDate and gets the singer name appended only when that
        // name is non-empty.
        String dateInfo = formatDate(playlist.getLastPlayTime());
        if (!TextUtils.isEmpty(playlist.getSingerName())) {
            if (isHistory) {
                dateInfo += "" + playlist.getSingerName();
            } else {
                dateInfo += "" + playlist.getSingerName();
            }
        }
        viewHolder.dateText.setText(dateInfo);

        // The bound item is stored in the button's tag so the single shared listener can tell
        // which row was tapped.
        viewHolder.deleteButton.setTag(playlist);
        viewHolder.deleteButton.setOnClickListener(deleteClickListener);

        return convertView;
    }

    /**
     * The click is tracked first, under a history or a recent-playlist id. Nothing is deleted
     * until the user confirms in the dialog, and the negative and option callbacks do nothing.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isHistory) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.DELETE_HISTORY_ALBUM));
            } else {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.DELETE_RECENT_PLAYLIST));
            }
            final AlbumItem item = (AlbumItem) (v.getTag());
            MessageDialog dialog = new MessageDialog(context);
            dialog.setMessage("\u4ece\u6700\u8fd1\u64ad\u653e\u5220\u9664\u8be5" + (isHistory ? "" : ""));
            dialog.setTitleVisible(false);
            dialog.setPositiveText("");
            dialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // The row is removed from the database by its row id, then the same object is
                    // removed from the in-memory list.
                    PlaylistDao.deletePlaylistById(item.getRowId());
                    // The removal happens before getCount is read, so the event carries the new
                    // size: deleting one of 5 rows posts a count of 4.
                    dataList.remove(item);
                    notifyDataSetChanged();
                    EventBus.getDefault().post(
                            new PlaylistChangedEvent(isHistory ? 2 : 1, getCount()));
                    showResultToast("", true);
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
            dialog.show();
        }
    };

    /**
     * Expects the clicked view's tag to hold the row position as an Integer, and returns early
     * when no item exists at that position.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1001);
                return;
            }
            final int position = ((Integer) v.getTag()).intValue();
            AlbumItem album = HistoryPlaylistAdapter.this.getItem(position);
            if (album == null) {
                return;
            }
            UserVipHelper.setPlaySource("");

            // History rows are resolved by list id through the NetRequestor. For the other rows,
            // source type 3 sends owner, list id and key to the requestor, source type 2 needs
            // login and network and then fetches from the cloud, and any other type reads the
            // local database.
            if (isHistory) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.CLICK_HISTORY_ALBUM));
                // The pending title is set before the request so the requestor has it when its
                // results arrive.
                netHelper.setPendingTitle(album.getListName() + "");
                netHelper.clickDiscoveryById(v, album.getListId());
            } else {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.CLICK_RECENT_PLAYLIST));
                if (album.getSourceType() == 3) {
                    netHelper.setPendingTitle(album.getListName() + "");
                    netHelper.clickPlaylistWithSource(v, album.getOwnerId(), album.getListId(), album.getListKey());
                } else if (album.getSourceType() == 2) {
                    if (!LoginManager.isLoggedIn()) {
                        DisplayUtils.showLoginDialog(context);
                        return;
                    }

                    if (!DisplayUtils.isNetworkAvailable(context)) {
                        KGApplication.showMsg(context.getString(R.string.no_network));
                        return;
                    }
                    playPlaylist(v, album);
                } else {
                    playMusicArray(v, album);
                }
            }
            // Runs only when no early return was taken and before any asynchronous load finishes,
            // so the row is stamped and saved even if playback later finds no songs.
            album.setLastPlayTime(System.currentTimeMillis());
            PlaylistDao.insertOrUpdatePlaylist(album, false);

            // The refresh redraws the date text from the new last play time.
            notifyDataSetChanged();

        }

    };

    /**
     * Playback starts only after the fly animation ends. The cloud fetch then runs on a
     * TaskExecutor thread because loadPlaylistMusics blocks on the network.
     */
    private void playPlaylist(View v, final AlbumItem item) {
        FlyAnimationUtil.flyFromCenterX(context, v, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                TaskExecutor.getInstance().execute((new Runnable() {
                    @Override
                    public void run() {
                        // Version 1 is passed to the fetcher. An empty list, from a failed fetch
                        // or an unmatched response version, means nothing is played.
                        List<KGMusic> list = loadPlaylistMusics(1, item);
                        if (list.size() > 0) {
                            PlaybackServiceUtil
                                    .playAll(context,
                                            list,
                                            -1,
                                            -3l,
                                            "34",
                                            HistoryPlaylistAdapter.this.fragment.getContext().getMusicFeesDelegate());
                        }
                    }
                }));
            }
        });

    }

    /**
     * Calls CloudPlaylistFetcher.fetch and blocks on it. Songs are converted only when the
     * returned version equals 144, a toast is shown when it equals 30203, and a null result or any
     * other version yields an empty list, never null.
     */
    private List<KGMusic> loadPlaylistMusics(final int version, AlbumItem item) {
        final SongListData listData = CloudPlaylistFetcher.fetch(item.getListUserId(), item.getListId(), item.getListSource(),
                sourceTag, version);
        List<KGMusic> musicList = new ArrayList<KGMusic>();
        if (listData != null && listData.getVersion() == 144) {
            final ArrayList<CloudSongEntry> songlist = listData.getSongs();
            String source = sourceTag;
            if (isHistory) {
                source += "";
            } else {
                // Outside history mode, each song's source string also depends on the entry type
                // and ends with the list name, and it is passed into every KGPlaylistMusic.
                source += item.getEntryType() == 2 ? "" : "";
                source += item.getListName();
            }

            if (songlist != null) {
                for (int i = 0; i < songlist.size(); i++) {
                    KGPlaylistMusic music = new KGPlaylistMusic(songlist.get(i), source);
                    // Each track is stamped with its playlist's identity before it is collected.
                    fillMusicInfo(music.getKGMusic(), item);
                    musicList.add(music.getKGMusic());
                }
            }
        } else if (listData != null && listData.getVersion() == 30203) {
            if (fragment != null) {
                fragment.showToast("\u8be5\u6b4c\u5355\u5df2\u88ab\u5220\u9664");
            }
        }
        return musicList;
    }

    /**
     * Copies the playlist's identity onto a cloud track. The list user id fills both the owner and
     * the creator, the singer name fills the creator name, and favoriteType is always 1012.
     */
    private void fillMusicInfo(KGMusic music, AlbumItem item) {
        music.setListId(item.getListId());
        music.setOwnerId(item.getListUserId());
        music.setSpecialId(item.getSpecialId());
        music.setCreatorId(item.getListUserId());
        music.setCreatorName(item.getSingerName());
        music.setListSource(item.getListSource());
        music.setListType(item.getListType());
        music.setListName(item.getListName());
        music.setListImageUrl(item.getListImg());
        music.favoriteType = 1012;
    }

    /**
     * Reads the local database on the calling thread, stamps every track, and plays after the fly
     * animation. A null or empty result shows the no-musics toast instead. The favorite type is
     * computed once for the whole list.
     */
    private void playMusicArray(View v, final AlbumItem item) {
        final String plistName = item.getListName();
        final KGMusic[] musics = loadMusicsByListId(item.getListId(), item.getListSource(), plistName);
        final int favoriteType = FavoriteUtils.getFavoriteType(item.getListUserId(), plistName);

        if (musics != null && musics.length > 0) {
            for (KGMusic m : musics) {
                m.setFromType(1005);
                m.favoriteType = favoriteType;
                m.setListId(item.getListId());
                // Unlike fillMusicInfo, the owner comes from getUserId and the special id from the
                // list id.
                m.setOwnerId(item.getUserId());
                m.setSpecialId(item.getListId());
                m.setCreatorId(item.getListUserId());
                m.setListSource(item.getListSource());
                m.setListName(item.getListName());
                m.setListType(item.getListType());
            }

            FlyAnimationUtil.flyFromCenterX(context, v, new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    if (musics.length > 0)
                        PlaybackServiceUtil
                                .playAll(
                                        context,
                                        musics,
                                        -1,
                                        -3l,
                                        "34",
                                        HistoryPlaylistAdapter.this.fragment.getContext().getMusicFeesDelegate());
                }
            });
        } else {
            fragment.showToast(R.string.my_cloud_playlist_activity_no_musics);
        }
    }

    /**
     * Radio results are not used, and nothing is played for them.
     */
    @Override
    public void onRadioSongsLoaded(KGSong[] songs, int channelId, int channelType, Channel channel) {
    }

    @Override
    public void onSongsLoaded(KGSong[] songs) {
        if (songs != null && songs.length > 0) {
            PlaybackServiceUtil.playAll(context, songs, -1, -3l, "34", fragment
                    .getContext().getMusicFeesDelegate());
        }
    }

    @Override
    public void onPlaylistSongsLoaded(KGSong[] songs, long plid, int itemPos) {
        if (songs != null && songs.length > 0) {
            PlaybackServiceUtil.playAll(context, songs, -1, -3l, "34", fragment
                    .getContext().getMusicFeesDelegate(), plid, itemPos);
        }
    }

    /**
     * Fills every {size} placeholder in the cover URL. List type 2 always gets 100, a yzone_songs
     * path gets 76, a stdmusic path gets 150 and anything else gets 76. For example,
     * a/stdmusic/{size}/b.jpg with list type 1 becomes a/stdmusic/150/b.jpg. A null or empty
     * string is returned unchanged.
     */
    public String formatCoverUrl(String s, AlbumItem musicalAlbum) {
        int v1 = musicalAlbum.getListType();
        if (!TextUtils.isEmpty(s)) {
            if (v1 == 2) {
                return s.replace("{size}", "100");
            } else if (s.contains("yzone_songs/{size}")) {
                return s.replace("{size}", "76");
            } else if (s.contains("stdmusic/{size}")) {
                return s.replace("{size}", "150");
            } else {
                return s.replace("{size}", "76");
            }
        }
        return s;
    }

    /**
     * Looks up the stored songs by list id and by an id that joins a source-dependent prefix and
     * the list name with a slash. The fee query runs synchronously and is timed for the debug log.
     * It returns null when no songs are found, which playMusicArray handles like an empty array.
     */
    private KGMusic[] loadMusicsByListId(int listId, int source, String plistName) {
        KGMusic[] musics = null;
        String id = (source == 0 ? "" : "") + "/" + plistName;
        List<KGPlaylistMusic> playlists = PlaylistSongDao.getPlaylistSongs(listId, id);

        // 测速
        long startTimeMillis = System.currentTimeMillis();
        FeesDataUpdater.FeesQueryTask feesUpdateTask = FeesDataUpdater.newTaskFactory().queryTask(playlists);
        feesUpdateTask.execute(false);
        DebugLog.debug("", System.currentTimeMillis() - startTimeMillis + "");
        if (playlists != null && playlists.size() > 0) {
            // Before the array is built, CloudEncryptUtils strips entries for encrypted local
            // files from the list and resolves the favorite code used as each track's from type.
            CloudEncryptUtils.removeEncryptLocalFiles(playlists, listId);
            int favType = CloudEncryptUtils.resolveFavoriteCode(source, plistName);
            if (DebugLog.isDebugEnabled()) {
                DebugLog.error("devlog-getMusicsBuListId", plistName + "," + source + "," + favType);
            }
            musics = new KGMusic[playlists.size()];
            for (int i = 0; i < playlists.size(); i++) {
                musics[i] = playlists.get(i).getKGMusic();
                if (musics[i] != null) {
                    musics[i].setFromType(favType);
                }
            }
        }
        return musics;
    }

    /**
     * 友好的显示更新时间
     */
    public static String formatDate(long value) {
        // A single Calendar is reused, so the current year and day of year must be read before it
        // is moved to the given time. Otherwise both readings would describe the same instant.
        Calendar updateCal = Calendar.getInstance();
        updateCal.setTimeInMillis(System.currentTimeMillis());
        int currentYear = updateCal.get(Calendar.YEAR);
        int currentDay = updateCal.get(Calendar.DAY_OF_YEAR);
        updateCal.setTimeInMillis(value);
        int updateYear = updateCal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added for display.
        int updateMonth = updateCal.get(Calendar.MONTH) + 1;
        int updateDay = updateCal.get(Calendar.DAY_OF_YEAR);
        int updateDayMonth = updateCal.get(Calendar.DAY_OF_MONTH);

        String displayString = "";
        // Times in another calendar year always show year-month-day, even one day back: 31
        // December viewed on 1 January shows the full date.
        if (updateYear != currentYear) {
            displayString = String.format(updateYear + "-" + updateMonth + "-" + updateDayMonth);
        } else {
            long spaceTime = (System.currentTimeMillis() - value) / 1000;
            // The difference is counted in calendar days, not elapsed time, so 23:50 yesterday
            // viewed at 00:10 today counts as one day and takes the formatter branch.
            int spaceDay = currentDay - updateDay;
            if (spaceDay >= 2) {
                displayString = String.format(updateMonth + "-" + updateDayMonth);
            } else if (spaceDay >= 1) {
                SimpleDateFormat formatter = new SimpleDateFormat("");
                displayString = "" + formatter.format(new Date(value));
            } else {
                // On the same day, seconds are bucketed. For example, 90 minutes ago gives 5400
                // seconds, which passes the 3600 test and shows 5400 / 3600 = 1 with the hour
                // text. A future time gives a negative value and falls into the first bucket.
                if (spaceTime < 60) {
                    displayString = "";
                } else if (spaceTime < (60 * 60)) {
                    displayString = "" + (spaceTime / 60) + "";
                } else if (spaceTime < (60 * 60 * 24)) {
                    displayString = "" + (spaceTime / 3600) + "";
                }
            }
        }

        return displayString;
    }

    /**
     * Uses the application context and picks the success or failure icon from the flag. Duration 0
     * is passed through to CustomToast.
     */
    private void showResultToast(String msg, boolean isSuccess) {
        CustomToast.showIconToast(KGApplication.getContext(),
                isSuccess ? R.drawable.common_toast_succeed : R.drawable.common_toast_fail, msg,
                0).show();
    }

    /**
     * Holds one inflated row's child views, looked up once and reused while the row is recycled.
     */
    static class ViewHolder2 {
        public ImageView coverImage;
        public TextView nameText;
        public TextView dateText;
        public TextView byNameText;
        public View deleteButton;
        public ImageView albumIconTag;
    }

}

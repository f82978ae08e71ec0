/*
 * Static helpers for local-music screens: play one local MV, share a local song, and build or show
 * the sort options used by SortDialog. The sort builders return fresh arrays of SortItem whose
 * type codes, not their array positions, identify the sort. The helpers keep no state between
 * calls.
 */
package com.zaltatro.android.mymusic;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mv.data.LocalMvRecorder;
import com.zaltatro.android.mymusic.widget.SortDialog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class LocalMusicHelper {
    /**
     * 播放某个本地的mv
     */
    public static void playMvFromLocal(DelegateFragment target, LocalMusic source) {
        // Any exception in building or starting playback is caught and printed, so a failure here
        // never reaches the caller.
        try {
            String identifier = target.getIdentifier();
            // The fragment's unknown-source label is passed on as an empty identifier.
            if ((!TextUtils.isEmpty(identifier)) && identifier.equals("未知来源"))
                identifier = "";

            String mvsourcepath = target.getSourcePath();

            // The helper is created even when source is null, but nothing is recorded or played in
            // that case.
            MvPlaybackHelper helper = new MvPlaybackHelper(target);
            if (source != null) {
                LocalMvRecorder.getInstance().record(source);
                ArrayList<MV> files = new ArrayList<>();
                MV temp = new MV(mvsourcepath);
                temp.setMvHash(source.getMvHash());
                temp.setMvName(source.getTrackName());
                temp.setSingerName(source.getArtistName());
                // The cover URL is built from the hash copied just above, so it matches the hash
                // set on this MV.
                temp.setCoverUrl(MvPlaybackHelper.buildCoverUrl(temp.getMvHash()));
                files.add(temp);
                // A one-item list starting at index 0, with the fragment's source path given both
                // to the MV and to the queue.
                helper.playMvListWithQueue(files, target.getSourcePath(), 0, identifier, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享本地音乐文件
     */
    public static void shareLocalMusic(final DelegateFragment target, final LocalMusic localMusic) {
        // Checks run in order: network, then login, then the record lookup. Each early exit shows
        // its own toast or dialog.
        if (!DisplayUtils.isNetworkAvailable(target.getApplicationContext())) {
            target.showToast(R.string.no_network);
            return;
        }

        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(target.getContext());
            return;
        }

        // An entry without file info is reloaded by file id. If that lookup returns null, the
        // method returns without any message.
        LocalMusic music = null;
        if (localMusic.getFileInfo() == null) {
            music = LocalMusicDao.getSortedLocalMusicByFileId(localMusic.getFileId());
        } else {
            music = localMusic;
        }

        if (music != null) {
            // Songs with source type 1 are refused with a toast instead of being shared.
            if (music.getSourceType() == 1) {
                target.showToast("第三方歌源，无法分享");
                return;
            }
            // The stat fields carry fixed values for this entry point and are set before sharing.
            ShareSong shareSong = ShareSong.fromMusic(music);
            shareSong.statTab = 20;
            shareSong.statSource = "14";
            shareSong.statExtra = "1";
            ShareHelper.shareSongTo(target.getContext(), shareSong, null);
        }

    }


    /**
     * Six items in display order with type codes 3, 1, 0, 7, 2, 6. Position and type differ:
     * position 2 carries type 0 (new to old) and position 3 carries type 7 (old to new), so
     * listeners must read type, not the index.
     */
    public static SortDialog.SortItem[] getLocalSortOptions(Context context) {
        SortDialog.SortItem[] items = new SortDialog.SortItem[6];
        for (int i = 0; i < items.length; i++) {
            items[i] = new SortDialog.SortItem();
            switch (i) {
                case 0:
                    items[i].type = 3;
                    items[i].label = context.getString(R.string.kg_sorted_by_singer_name);
                    items[i].iconRes = R.drawable.kg_localmusic_sort_singer_name;
                    break;
                case 1:
                    items[i].type = 1;
                    items[i].label = context.getString(R.string.kg_sorted_by_song_name);
                    items[i].iconRes = R.drawable.kg_localmusic_sort_song_name;
                    break;
                case 2:
                    items[i].type = 0;
                    items[i].label = context.getString(R.string.kg_sorted_by_time_new_to_old);
                    items[i].iconRes = R.drawable.pop_menu_sorted_by_desc_icon;
                    break;
                case 3:
                    items[i].type = 7;
                    items[i].label = context.getString(R.string.kg_sorted_by_time_old_to_new);
                    items[i].iconRes = R.drawable.pop_menu_sorted_by_asc_icon;
                    break;
                case 4:
                    items[i].type = 2;
                    items[i].label = context.getString(R.string.kg_sorted_by_playcount);
                    items[i].iconRes = R.drawable.kg_localmusic_sort_play_count;
                    break;
                case 5:
                    items[i].type = 6;
                    items[i].label = context.getString(R.string.kg_sorted_by_index);
                    items[i].iconRes = R.drawable.kg_localmusic_sort_index;
                    break;

            }

        }
        return items;
    }

    /**
     * Two items: type 8 sorts singers by name, type 9 by song count.
     */
    public static SortDialog.SortItem[] getSingerSortOptions(Context context) {
        SortDialog.SortItem[] items = new SortDialog.SortItem[2];
        for (int i = 0; i < items.length; i++) {
            items[i] = new SortDialog.SortItem();
            switch (i) {
                case 0:
                    items[i].type = 8;
                    items[i].label = context.getString(R.string.kg_singer_sorted_by_name);
                    items[i].iconRes = R.drawable.kg_localmusic_sort_singer_name;
                    break;
                case 1:
                    items[i].type = 9;
                    items[i].label = context.getString(R.string.kg_singer_sorted_by_song_num);
                    items[i].iconRes = R.drawable.pop_menu_sorted_by_song_num;
                    break;
            }

        }
        return items;
    }

    /**
     * Three items with types 10, 12 and 11 in that order. Position 1 (singer name) holds 12 and
     * position 2 (song count) holds 11.
     */
    public static SortDialog.SortItem[] getAlbumSortOptions(Context context) {
        SortDialog.SortItem[] items = new SortDialog.SortItem[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new SortDialog.SortItem();
            switch (i) {
                case 0:
                    items[i].type = 10;
                    items[i].label = context.getString(R.string.kg_album_sorted_by_name);
                    items[i].iconRes = R.drawable.pop_menu_sorted_by_album_name;
                    break;
                case 1:
                    // Reuses the singer-by-name label string from the singer options, but with the
                    // album-specific type 12.
                    items[i].type = 12;
                    items[i].label = context.getString(R.string.kg_singer_sorted_by_name);
                    items[i].iconRes = R.drawable.kg_localmusic_sort_singer_name;
                    break;
                case 2:
                    items[i].type = 11;
                    items[i].label = context.getString(R.string.kg_album_sorted_by_song_num);
                    items[i].iconRes = R.drawable.pop_menu_sorted_by_song_num;
                    break;
            }

        }
        return items;
    }

    /**
     * Builds the dialog and shows it at once. It is returned so the caller can keep or dismiss it.
     */
    public static SortDialog showSortDialog(Context context, SortDialog.OnSortItemClickListener listener, int sortType,
                                            int catMode) {
        // Same six types and order as getLocalSortOptions. Only the last label differs, set as a
        // literal here instead of a string resource.
        SortDialog.SortItem[] items = new SortDialog.SortItem[6];
        for (int i = 0; i < items.length; i++) {
            items[i] = new SortDialog.SortItem();
            switch (i) {
                case 0:
                    items[i].type = 3;
                    items[i].label = context.getString(R.string.kg_sorted_by_singer_name);
                    items[i].iconRes = R.drawable.kg_localmusic_sort_singer_name;
                    break;
                case 1:
                    items[i].type = 1;
                    items[i].label = context.getString(R.string.kg_sorted_by_song_name);
                    items[i].iconRes = R.drawable.kg_localmusic_sort_song_name;
                    break;
                case 2:
                    items[i].type = 0;
                    items[i].label = context.getString(R.string.kg_sorted_by_time_new_to_old);
                    items[i].iconRes = R.drawable.pop_menu_sorted_by_desc_icon;
                    break;
                case 3:
                    items[i].type = 7;
                    items[i].label = context.getString(R.string.kg_sorted_by_time_old_to_new);
                    items[i].iconRes = R.drawable.pop_menu_sorted_by_asc_icon;
                    break;
                case 4:
                    items[i].type = 2;
                    items[i].label = context.getString(R.string.kg_sorted_by_playcount);
                    items[i].iconRes = R.drawable.kg_localmusic_sort_play_count;
                    break;
                case 5:
                    items[i].type = 6;
                    items[i].label = "手动排序";
                    items[i].iconRes = R.drawable.kg_localmusic_sort_index;
                    break;

            }

        }

        // sortType and catMode are handed straight to the dialog. The items array is the one built
        // above.
        SortDialog item = new SortDialog(context, catMode, listener, sortType, items);
        item.setTitleText("排序方式");
        item.setCanceledOnTouchOutside(true);
        item.show();
        return item;
    }
}

/*
 * Opens a clicked recently played playlist, using playlist type 1 in the base fragment, and routes
 * it by the item's source type. Source type 3 goes to SpecialDetailFragment, 2 goes to
 * GuestCloudMusicListFragment, and every other value goes to MyCloudMusicListFragment. The common
 * bundle keys are set first, and each branch then adds its own keys and labels this fragment's
 * arguments.
 */
package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;

import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.userCenter.GuestCloudMusicListFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.hw.app.util.ViperUtils;

public class HistoryPlayListFragment extends HistoryPlayListBaseFragment {
    @Override
    public int getPlaylistType() {
        return 1;
    }

    @Override
    protected void openItem(AlbumItem albumItem) {
        Bundle bundle = new Bundle();
        bundle.putInt("activity_index_key", 19);
        bundle.putString("title_key", albumItem.getListName());
        bundle.putString("playlist_name", albumItem.getListName());
        bundle.putInt("source_type", albumItem.getSourceType());
        bundle.putInt("list_type", albumItem.getListType());
        bundle.putString("extra_image_url", albumItem.getListImg());
        // Source type 3 carries the special and global collection ids and sets the play path from
        // the list name.
        if (albumItem.getSourceType() == 3) {
            bundle.putLong("list_user_id", albumItem.getListUserId());
            bundle.putInt("specialid", albumItem.getSpecialId());
            bundle.putString("global_collection_id", albumItem.getGlobalId());
            bundle.putInt("list_id", albumItem.getListId());
            bundle.putBoolean("from_discovery", true);
            // Writes into this fragment's own arguments, so getArguments() must be non-null here.
            getArguments().putString("key_custom_identifier", "最近播放/歌单");
            ViperUtils.setPlayPath("/最近播放/歌单/" + albumItem.getListName());
            startFragment(SpecialDetailFragment.class, bundle);
            return;
        }
        // Source type 2 passes owner details for the guest view.
        if (albumItem.getSourceType() == 2) {
            bundle.putInt("playlist_id", albumItem.getListId());
            bundle.putLong("list_user_id", albumItem.getListUserId());
            bundle.putLong("userid", albumItem.getUserId());
            bundle.putString("list_user_pix_path", albumItem.getListImg());
            bundle.putString("list_user_name", albumItem.getSingerName());
            // Replaces the source_type put above, so the target receives 0 instead of 2.
            bundle.putInt("source_type", 0);
            bundle.putInt("list_source", albumItem.getListSource());
            bundle.putBoolean("from_history", true);
            getArguments().putString("key_custom_identifier", "最近播放");
            startFragment(GuestCloudMusicListFragment.class, bundle);
            return;
        }
        // List type 0 takes the current user's name as list_user_name and the first label. Any
        // other list type uses the item's singer name and the second label.
        boolean z = albumItem.getListType() == 0;
        bundle.putString("list_user_pix_path", "");
        bundle.putLong("list_user_id", albumItem.getListUserId());
        bundle.putLong("cloudUserId", albumItem.getUserId());
        String str = albumItem.getListType() == 0 ? "自建歌单" : "收藏歌单";
        bundle.putBoolean("from_discovery", false);
        bundle.putInt("playlist_id", albumItem.getListId());
        bundle.putString("key_custom_identifier", str);
        bundle.putInt("list_id", albumItem.getListId());
        // Marked as a cloud playlist only when a positive user id is present.
        bundle.putBoolean("is_cloud_playlist", UserVipHelper.getUserId() > 0);
        bundle.putInt("list_source", albumItem.getListSource());
        bundle.putString("list_user_name", z ? UserVipHelper.getUserName() : albumItem.getSingerName());
        bundle.putInt("musiclib_id", albumItem.getMusicLibId());
        bundle.putString("global_collection_id", albumItem.getGlobalId());
        getArguments().putString("key_custom_identifier", "最近播放");
        startFragment(MyCloudMusicListFragment.class, bundle);
    }
}

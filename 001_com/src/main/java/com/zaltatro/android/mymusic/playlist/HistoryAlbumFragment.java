/*
 * Opens the album detail page for an album picked in the history list, passing the album's id,
 * singer, image and name, and sets the play path before starting it. getPlaylistType gives this
 * tab's type as 2.
 */
package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;

import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.hw.app.util.ViperUtils;

public class HistoryAlbumFragment extends HistoryPlayListBaseFragment {

    @Override
    protected void openItem(AlbumItem albumItem) {
        Bundle args = new Bundle();
        args.putInt("albumid", albumItem.getListId());
        args.putString("singer", albumItem.getSingerName());
        args.putString("imageurl", albumItem.getListImg());
        args.putString("mTitle", albumItem.getListName());
        args.putString("mTitleClass", albumItem.getListName());
        // Written into this fragment's own arguments, not into the bundle passed to the album
        // page.
        getArguments().putString("key_custom_identifier", "最近播放");
        ViperUtils.setPlayPath("/最近播放/专辑/" + albumItem.getListName());
        startFragment(AlbumDetailFragment.class, args);
    }

    @Override
    public int getPlaylistType() {
        return 2;
    }

}

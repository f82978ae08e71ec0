/*
 * Callback for loading a song list: one call as loading starts, one as it ends, one when the
 * playlist arrives (flagged on first load), and one for each batch of songs, with flags for
 * load-more and whether more can follow.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;

import java.util.List;

public interface SongListCallback
{
	void onPlaylistLoaded(Playlist list, boolean isFirstLoad);

	void onSongsLoaded(boolean isLoadMore, List<KGMusicForUI> music, final boolean canLoadMore);

	void onLoadStarted();

	void onLoadFinished();
}

/*
 * Contract for an album detail screen: it handles item clicks carrying a favourite-status result
 * and position, supplies its Context and can be released.
 */
package com.zaltatro.android.netmusic.album.detail.ui.view;

import android.content.Context;

import com.zaltatro.android.userCenter.protocol.FavStatusRequester;

public interface AlbumDetailView {
   void onItemClick(FavStatusRequester.FavStatusResult result, int position);

   Context getContext();

   void release();
}

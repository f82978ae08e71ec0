/*
 * Adds no members; LocalMusicAdapter2 implements it as its LocalMusicListView contract.
 */
package com.zaltatro.android.mymusic.localmusic;

public interface LocalMusicAdapterApi extends LocalMusicListView {
}

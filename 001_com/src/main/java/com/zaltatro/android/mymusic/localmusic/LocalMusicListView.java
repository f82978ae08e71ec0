/*
 * Declares what a local-music list view offers its users: taking a music list, view mode, sort
 * type, edit mode, search keyword and highlights; binding to a fragment and a ListView; and
 * reading or changing the whole, visible, playing and selected items.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.database.DataSetObserver;
import android.text.SpannableString;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

/**
 * 本地音乐
 */
public interface LocalMusicListView {

    public void setMusicList(List<LocalMusic> list);

    public void registerDataSetObserver(DataSetObserver observer);

    public void setViewMode(int viewMode);

    public void setSortType(int mode);

    public void setEditMode(boolean flag);

    public void setActionButtonClickListener(View.OnClickListener onClickListener2);

    public void setScrollPosition(int pos);

    public void bindListView(
    		DelegateFragment delegateFragment, ListView listview, Action1<LocalMusic> onerror, int listLoadDelegateType);

    public void setSearchKeyword(String keyword);

    public void setHighlights(HashMap<Long, List<SpannableString>> highlights);

    /**
     * Single items are addressed by a long song id here and in setPlayingId, while selection is
     * set from an array of long ids.
     */
    public void removeItem(long songId);

    public LocalMusic[] getAllMusicArray();

    public int getCount();

    public void setPlayingId(long songId);

    public void notifyDataSetChanged();

    public ArrayList<LocalMusic> getSelectedMusic();

    public ArrayList<LocalMusic> getVisibleMusic();

    public void setSelectedIds(long[] infoIds);

    public void clearSelection();
}

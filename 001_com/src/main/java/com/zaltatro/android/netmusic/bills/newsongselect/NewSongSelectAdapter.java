/*
 * Marks songs at the head of this list as new. Each batch passed to addItems is appended under the
 * adapter's lock, and then the first N items of the whole list are flagged, N being a count kept
 * in preferences. That count is reset to zero after each call, so only the first batch added after
 * the count is stored gets marked.
 */
package com.zaltatro.android.netmusic.bills.newsongselect;

import android.view.Menu;
import android.view.View;

import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.mymusic.playlist.AudioListAdapter;
import com.zaltatro.common.utils.PreferenceUtils;

import java.util.List;

public class NewSongSelectAdapter extends AudioListAdapter {

    private DelegateFragment fragment;
    public NewSongSelectAdapter(final DelegateFragment delegateFragment, final List<KGMusicForUI> items, final View.OnClickListener onClickListener, final View.OnClickListener onClickListener2, final MenuItemActionListener menuItemActionListener, final Menu menu, final Menu menu2, final Menu menu3) {
        super(delegateFragment, items, onClickListener, onClickListener2, menuItemActionListener, menu, menu2, menu3 ,(short) 2);
        this.fragment = delegateFragment;
        this.setShowNewMark(true);
    }

    @Override
    public void addItems(final List<KGMusicForUI> list) {
        // Locking on the adapter keeps the append and the flagging together, so two concurrent
        // calls cannot interleave them.
        synchronized (this) {
            if (list != null) {
                this.getItems().addAll(list);
                selectNewSongs();
            }
        }
    }

    // Flags the first N songs, N being the stored new-song count, then resets that count.
    private void selectNewSongs() {
        int newSongCount = PreferenceUtils.getInt(fragment.getContext(),"kugou_high_listen_select_new_song",0);
        // Clamps to the list size to avoid an out-of-range get. For example, a stored count of 5
        // with 3 items flags indices 0 to 2.
        if (newSongCount >= getItems().size())
            newSongCount = getItems().size();
        for (int i = 0; i < newSongCount; i++) {
            // Indices start at 0 of the whole list, not at the start of the batch just added.
            getItems().get(i).setNewFlag(1);
        }
        // Resetting the count means later addItems calls flag nothing until a new count is stored.
        PreferenceUtils.putInt(fragment.getContext(),"kugou_high_listen_select_new_song",0);

    }
}

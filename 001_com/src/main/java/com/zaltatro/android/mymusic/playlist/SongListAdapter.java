package com.zaltatro.android.mymusic.playlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;

import java.util.ArrayList;
import java.util.List;

/**
 * The song list of an online playlist page: the playlist adapter's rows, with the songs that have
 * no copyright held back at the end until the page shows the whole list (setSongs). Row taps reach
 * the page through the list view's own listeners; a row menu shows the page's menu when it has
 * items (the pick goes to menuCallback), else the playlist adapter's song menu.
 */
public class SongListAdapter extends PlaylistSongAdapter {

    /** The page reloads its list. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final DelegateFragment fragment;
    private final Menu menu;
    private final MenuItemActionListener menuCallback;
    private OnRefreshListener refreshListener;
    private boolean fromDiscovery;
    private int dealtCount;

    public SongListAdapter(DelegateFragment fragment, List<KGMusicForUI> list,
                           AdapterView.OnItemClickListener itemClickListener,
                           AdapterView.OnItemClickListener playClickListener,
                           AdapterView.OnItemLongClickListener longClickListener, Menu menu,
                           View.OnClickListener itemCallback, MenuItemActionListener menuCallback, short mode) {
        super(fragment, list, null, mode);
        this.fragment = fragment;
        this.menu = menu;
        this.menuCallback = menuCallback;
    }

    /**
     * Shows songs in place; with allShown false the songs without copyright are held back.
     * Returns how many are held back (0 when all are shown).
     */
    public int setSongs(List<KGMusicForUI> songs, boolean allShown) {
        return partitionSongs(songs, allShown);
    }

    /** As setSongs. */
    public int setData(List<KGMusicForUI> songs, boolean allShown) {
        return partitionSongs(songs, allShown);
    }

    /** The songs the list shows. */
    public int getSongCount() {
        return getCount();
    }

    /** The song with this hash stopped playing: its row is drawn again. */
    public void onPlayStopped(String hash) {
        notifyDataSetChanged();
    }

    /** How many rows the list has dealt with, as the list delegate reports it. */
    public void setDealtCount(int count) {
        this.dealtCount = count;
    }

    /** The page was opened from the discovery page. */
    public void setFromDiscovery(boolean fromDiscovery) {
        this.fromDiscovery = fromDiscovery;
    }

    /** The local playlist the rows belong to, by its id. */
    public void setPlaylistId(int playlistId) {
        loadPlaylist(playlistId);
    }

    /** The path the rows' plays and menus are traced under. */
    public void setSourcePath(String sourcePath) {
        setSourceTag(sourcePath);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void showSongMenu(final int pos) {
        if (menu == null || menu.size() == 0 || menuCallback == null) {
            super.showSongMenu(pos);
            return;
        }
        final List<MenuItem> items = new ArrayList<MenuItem>();
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
                titles.add(item.getTitle());
            }
        }
        new AlertDialog.Builder(fragment.getActivity())
                .setItems(titles.toArray(new CharSequence[titles.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        menuCallback.onMenuItemClick(items.get(which), pos, null);
                    }
                })
                .show();
    }
}

/*
 * Backs a list of songs shown as checkable rows, keeping its own copy of the songs plus a list of
 * selected positions. setSongs replaces the copy, toggleSelection and toggleSelectAll update the
 * positions and the allSelected flag, and getView reads both to check each row. getSelectedSongs
 * maps positions back to songs. Positions are indexes into the current copy, so after a later
 * setSongs they point at whichever songs now sit there.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseAdapter {
    private List<KGMusicForUI> songs = new ArrayList<>();
    private Context context;
    private QualityIconHelper qualityHelper;


    public SongListAdapter(Context context) {

        this.context = context;
        qualityHelper = QualityIconHelper.getInstance(context);
    }

    /**
     * Throws only when strict mode is on and the caller is not the main thread; otherwise it does
     * nothing.
     */
    protected void checkUiThread() {
        if (DebugLog.isStrictMode()) {
            if (Thread.currentThread() != KGCommonApplication.getMainThread()) {
                throw new RuntimeException("Make sure the content of your adapter is modified from UI thread");
            }
        }
    }

    /**
     * Copies the given songs into the adapter's own list, and null leaves it empty. Passing the
     * adapter's own list returns early, since clearing it first would empty the source before
     * addAll.
     */
    public void setSongs(List<KGMusicForUI> songs) {
        checkUiThread();
        if (this.songs == songs) {
            return;
        }
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
    }

    private boolean allSelected;

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Indexes into songs in the order they were added, without duplicates because toggleSelection
     * removes an index already present; the getter hands out this live list, not a copy.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }


    /**
     * Walks songs in order and keeps those whose index is selected, so the result follows list
     * order. Example: positions [2, 0] over songs s0, s1, s2 give [s0, s2].
     */
    public ArrayList<KGMusicForUI> getSelectedSongs() {
        ArrayList<KGMusicForUI> list = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            KGMusicForUI song = songs.get(i);
            if (selectedPositions.contains(i)) {
                list.add(song);
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs != null ? songs.get(position) : null;
    }

    /**
     * Example: with 3 songs, toggling 0, 1 and 2 sets allSelected, and toggling 1 again clears it.
     */
    public void toggleSelection(int pos) {
        if (selectedPositions.contains(pos)) {
            // The Integer cast makes remove drop the value pos rather than the element at index
            // pos.
            selectedPositions.remove((Integer) pos);
        } else {
            selectedPositions.add(pos);
        }
        if (selectedPositions.size() == songs.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
    }

    /**
     * Clears the positions, then either leaves none selected or selects every index from 0 to size
     * minus 1, flipping allSelected. With no songs, selecting all sets the flag while the list
     * stays empty.
     */
    public void toggleSelectAll() {
        selectedPositions.clear();
        if (allSelected) {
            allSelected = false;
        } else {
            allSelected = true;
            for (int i = 0; i < songs.size(); i++) {
                selectedPositions.add(i);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycled rows are cast to SongItem, the only view type this adapter creates. The checkbox is
     * set in every branch, so a reused row never keeps the previous row's checked state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongItem convertedView;
        if (convertView == null) {
            convertedView = new SongItem(context);
        } else {
            convertedView = (SongItem) convertView;
        }
        if (getItem(position) instanceof KGMusicForUI) {
            KGMusicForUI music = (KGMusicForUI) getItem(position);
            convertedView.setEditMode(true);
            convertedView.setShowDivider(true);
            convertedView.setCurIsPlaying(false);
            convertedView.bindData((Object) music, 9);
            String alias = music.getAlias();

            // Example: singer A with alias B shows "A - B"; an empty alias shows just A.
            StringBuilder nameBuilder = new StringBuilder().append(music.getSingerName());
            if (!TextUtils.isEmpty(alias)) {
                nameBuilder.append(" - ").append(alias);
            }
            convertedView.getSingerNameView().setText(nameBuilder.toString());
            QualityIconHelper.setIconBitmap(convertedView.getQualityIcon(), qualityHelper.getMusicBitmap(music));
        }
        convertedView.getCheckBox().setIsNotCheck(false);
        // allSelected checks every row without consulting the positions.
        if (allSelected) {
            convertedView.getCheckBox().setChecked(true);
        } else {
            if (selectedPositions.contains(position)) {
                convertedView.getCheckBox().setChecked(true);
            } else {
                convertedView.getCheckBox().setChecked(false);
            }
        }
        return convertedView;
    }
}

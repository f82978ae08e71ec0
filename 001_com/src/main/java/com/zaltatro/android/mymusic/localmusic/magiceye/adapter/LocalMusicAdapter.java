/*
 * Adapts a list of local songs into SongItem rows that are always shown in edit mode with a
 * divider. A caller pushes the current play id and play state through onItemStateChanged, and
 * getView reads them to mark the matching row. Taps on a row's left icon come back to onClick,
 * which passes them to the listener given through setClickHandler; the view carries the song in
 * its tag. setData may reorder the incoming songs to keep the order already on screen, then hands
 * the shown list to LocalMusicEditModeManager when one exists. addItem and removeItem change the
 * backing list under the adapter's own lock.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalMusicAdapter extends AbstractKGAdapter<LocalMusic> implements View.OnClickListener, ClickHandler, ItemStateListener {
    /**
     * curPlaying, curPlayingId and useLocalPlayState are written together by onItemStateChanged
     * and only read in getView. Before the first call curPlayingId is 0, so only a song whose play
     * id is 0 would be marked.
     */
    private boolean curPlaying;
    private long curPlayingId;
    private Context context;
    private View.OnClickListener itemClickListener;
    /**
     * Passed as the second argument of setListParams for every row; setMode only affects rows
     * bound after the change.
     */
    private int mode = 1;
    private boolean useLocalPlayState;

    public LocalMusicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onItemStateChanged(long curPlayingId, boolean curPlaying, boolean useLocalPlayState) {
        this.curPlayingId = curPlayingId;
        this.curPlaying = curPlaying;
        this.useLocalPlayState = useLocalPlayState;
    }

    @Override
    public void setClickHandler(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewgroup) {
        SongItem songItem;
        // A recycled row is assumed to be a SongItem, because this adapter creates no other view
        // type.
        if (convertView == null) {
            songItem = new SongItem(this.context);
        } else {
            songItem = (SongItem) convertView;
        }
        LocalMusic music = (LocalMusic) getItem(pos);
        // Edit mode, divider and playing flag are reset on every bind, because a recycled row may
        // still hold another song's state.
        songItem.setEditMode(true);
        songItem.setShowDivider(true);
        songItem.setCurIsPlaying(false);
        songItem.setListParams(4, this.mode);
        songItem.bindData(music, 7);
        if (MusicCloudManager.getInstance().isCloudMusicEntity((KGMusic) music)) {
            songItem.setIsCloudMusic(true);
        } else {
            songItem.setIsCloudMusic(false);
        }
        // Only the row whose play id equals curPlayingId is marked as current; all other rows are
        // cleared to not playing.
        if (music.getPlayId() == this.curPlayingId) {
            boolean isPlaying;
            // When useLocalPlayState is set, the state pushed by the caller wins over a live query
            // to the playback service.
            if (this.useLocalPlayState) {
                isPlaying = this.curPlaying;
            } else {
                isPlaying = PlaybackServiceUtil.isPlaying();
            }
            songItem.updatePlayingState(true, isPlaying);
        } else {
            songItem.updatePlayingState(false, false);
        }
        // The song is stored in the tag so a handler that gets only the clicked view can read the
        // song from it.
        songItem.getLeftIconContainer().setOnClickListener(this);
        songItem.getLeftIconContainer().setTag(music);
        return songItem;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no handler has been set.
        if (this.itemClickListener != null) {
            this.itemClickListener.onClick(v);
        }
    }

    @Override
    public void setData(List<LocalMusic> musicList) {
        List list;
        // Reordering happens only when the edit-mode manager exists and reports a special list
        // type; otherwise the incoming list is used as given.
        if (LocalMusicEditModeManager.hasInstance() && LocalMusicEditModeManager.getInstance().isSpecialListType()) {
            // getDataList() still returns the previous list here, because super.setData has not
            // run yet. That is why the old order can still be read.
            list = keepAudioOrder(getDataList(), musicList);
        } else {
            list = musicList;
        }
        super.setData(list);
        // The manager is updated after super.setData so that it receives the list as it is now
        // displayed.
        if (LocalMusicEditModeManager.hasInstance()) {
            LocalMusicEditModeManager.getInstance().setDisplayList(getDataList());
        }
    }

    /**
     * Merges by music id. Songs found only in the new list come first, in their incoming order,
     * followed by matched songs in the old list's order but as the new instances. Example: old
     * [A,B,C] and new [C,D,A] give [D,A,C].
     */
    private List<LocalMusic> keepAudioOrder(List<LocalMusic> oldList, List<LocalMusic> newList) {
        // A null or empty side leaves nothing to preserve, so the new list is returned unchanged.
        if (oldList == null || newList == null || oldList.isEmpty() || newList.isEmpty()) {
            return newList;
        }
        long start = System.currentTimeMillis();
        // Both inputs are copied so that neither caller list is changed by the removals and
        // appends below.
        List<LocalMusic> oldCopy = new ArrayList(oldList);
        List<LocalMusic> newCopy = new ArrayList(newList);
        // When the new list holds a music id more than once, the map keeps the last song with that
        // id.
        Map<Long, LocalMusic> newMap = new HashMap();
        for (LocalMusic audio : newCopy) {
            if (audio != null) {
                newMap.put(audio.getMusicId(), audio);
            }
        }
        Set<Long> newIds = newMap.keySet();
        List<LocalMusic> filterOldCopy = new ArrayList();
        for (LocalMusic audio2 : oldCopy) {
            if (audio2 != null) {
                Long id = audio2.getMusicId();
                if (newIds.contains(id)) {
                    LocalMusic newAudio = (LocalMusic) newMap.get(id);
                    filterOldCopy.add(newAudio);
                    // Removing the matched instance from newCopy keeps it from appearing twice
                    // once filterOldCopy is appended.
                    newCopy.remove(newAudio);
                }
            }
        }
        newCopy.addAll(filterOldCopy);
        DebugLog.log("qwy", getClass().getSimpleName() + "-keepAudiosOrder cost: " + (System.currentTimeMillis() - start) + " ms");
        return newCopy;
    }

    /**
     * Uses the same lock as addItem and does not notify the view. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public synchronized void removeItem(int index) {
        getDataList().remove(index);
    }

    /**
     * Ignores a null song or a null backing list. A negative index inserts at the head, and an
     * index past the end throws.
     */
    public void addItem(LocalMusic localMusic, int index) {
        synchronized (this) {
            if (!(localMusic == null || getDataList() == null)) {
                if (index >= 0) {
                    getDataList().add(index, localMusic);
                } else {
                    getDataList().add(0, localMusic);
                }
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}

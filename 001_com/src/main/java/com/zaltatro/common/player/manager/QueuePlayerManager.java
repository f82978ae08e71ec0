package com.zaltatro.common.player.manager;

import java.util.List;

/**
 * A player with a play queue. It moves through the queue (next, forced next, previous) and hands
 * each item to the load hooks: onMediaSet, which by default calls playWrapper, which calls
 * playWrapperAt, which calls setCurrentMedia. Subclasses override the hook at the level they load
 * media; setCurrentMedia records the item being loaded.
 */
public class QueuePlayerManager<T extends IMedia> extends BasePlayerManager {

    protected final PlayQueue<T> queue = new PlayQueue<T>();

    /** The item last handed to setCurrentMedia, that is the one loaded in the player. */
    protected T currentMedia;

    /** The media session number, raised for each newly opened item; negative before the first. */
    protected int pendingIndex = -1;

    protected void initPlayer(boolean isNeedInitEffect) {
        initPlayer2(isNeedInitEffect);
    }

    public PlayQueue<T> getQueue() {
        return queue;
    }

    /** The queue's current item, which is the one to load next when nothing else is chosen. */
    @Override
    public T getMedia() {
        return queue.getCurrentItem();
    }

    public List<T> getPlaylist() {
        return queue.getList();
    }

    public int getPlaylistSize() {
        return queue.getSize();
    }

    public int getPlayIndex() {
        return queue.getCurrentIndex();
    }

    public void setPlayIndex(int index) {
        queue.setCurrentIndex(index);
    }

    public boolean setPlaylist(List<T> list) {
        return setPlaylistWithFlag(list, true);
    }

    /**
     * Replaces the queue and tells whether the items changed. With resetIndex the first item becomes
     * current, otherwise the index stays where it still fits.
     */
    public boolean setPlaylistWithFlag(List<T> list, boolean resetIndex) {
        return queue.replaceList(list, resetIndex);
    }

    /** Moves to the next item by play mode (a repeated item is left) and plays it. */
    public void playNext() {
        if (queue.moveToNext() != PlayQueue.INVALID_INDEX) {
            onMediaSet(getMedia(), true);
        }
    }

    /** Moves to the item that follows in list order, even in random mode, and plays it. */
    public void playNextForced() {
        if (queue.moveToFollowing() != PlayQueue.INVALID_INDEX) {
            onMediaSet(getMedia(), true);
        }
    }

    public void playPrevious() {
        if (queue.moveToPrevious() != PlayQueue.INVALID_INDEX) {
            onMediaSet(getMedia(), true);
        }
    }

    public void onMediaSet(T media, boolean play) {
        playWrapper(media, play);
    }

    public void playWrapper(T media, boolean play) {
        playWrapperAt(media, play, 0);
    }

    public void playWrapperAt(T media, boolean play, long position) {
        setCurrentMedia(media, play, position);
    }

    public void setCurrentMedia(T media, boolean play, long position) {
        this.currentMedia = media;
    }
}

/*
 * Keeps one process-wide, insertion-ordered list of music wrappers in which no two entries share a
 * music hash, and hands out its size, ranges and array copies. The instance comes from a holder
 * class, so it is built on the first getInstance call.
 */
package com.zaltatro.android.app.player.runmode;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;

public class RunModeMusicList {
    public static RunModeMusicList getInstance() {
        return SingletonHolder.instance;
    }
    private RunModeMusicList() {
    }

    private ArrayList<KGMusicWrapper> playList = new ArrayList<>();

    /**
     * Scans the whole list comparing hashes; returns true only when the music was appended, false
     * for null input or a hash already present.
     */
    public boolean addIfAbsent(KGMusicWrapper music) {
        if (playList == null || music == null) {
            return false;
        }

        boolean musicExists = false;
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getMusicHash().equals(music.getMusicHash())) {
                musicExists = true;
                break;
            }
        }
        if (!musicExists) {
            playList.add(music);
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns true only when there were entries to remove.
     */
    public boolean clear() {
        if (playList != null && playList.size() > 0) {
            playList.clear();
        } else {
            return false;
        }
        return true;
    }
    public int size() {
        return playList == null ? 0 : playList.size();
    }
    /**
     * Rejects any range that runs past the end: with 10 entries, start 8 and size 2 yield entries
     * 8 and 9, while size 3 gives 11 > 10 and an empty array.
     */
    public KGMusicWrapper[] getSublist(int start, int size) {
        if (start < 0 || start > size() || start + size > size()) {
            return new KGMusicWrapper[0];
        }
        ArrayList<KGMusicWrapper> list = new ArrayList<KGMusicWrapper>();
        if (playList != null) {
            list.addAll(playList);
        } else {
            return new KGMusicWrapper[0];
        }

        KGMusicWrapper[] subList = new KGMusicWrapper[size];
        for (int i = 0; i < size; i++) {
            subList[i] = list.get(i + start);
        }
        return subList;
    }
    public KGMusicWrapper[] getAll() {
        KGMusicWrapper[] list = null;
        if (playList != null) {
            list = new KGMusicWrapper[playList.size()];
            playList.toArray(list);
        }
        return list;
    }

    private static class SingletonHolder {
        private static RunModeMusicList instance = new RunModeMusicList();
    }
}

/*
 * Inserts a song right after the currently playing queue entry and restarts playback from it,
 * inside a task handed to TaskExecutor. The queue is copied, every copy of the target song is
 * removed, the current entry is found again in the shortened list, and the new wrapper is added
 * after it. The rebuilt array replaces the queue through playAll, starting at the new song. While
 * isKuqunPlaying or isRadioPlaying is true, the old queue is ignored and the new song becomes the
 * only entry.
 */
package com.zaltatro.android.audioidentify.util;

import android.text.TextUtils;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.service.util.PlayableCache;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.SongWrapperUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PlaylistInsertHelper {
    /**
     * A null song returns without effect; this is checked inside the task. activity must not be
     * null, because its getMusicFeesDelegate is called at the end.
     */
    public static void insertSongAfterCurrent(final KGSong song, int i, final AbsBaseActivity activity) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int index;
                ArrayList<KGMusicWrapper> wrapperArrayList;

                if (song == null) {
                    return;
                }
                wrapperArrayList = new ArrayList<>();
                index = -1;
                // In these modes the list stays empty and index stays -1. The song is then
                // inserted at 0 as the whole new queue.
                if (!PlaybackServiceUtil.isKuqunPlaying() && !PlaybackServiceUtil.isRadioPlaying()) {
                    KGMusicWrapper wrapper = null;
                    KGMusicWrapper[] playList = PlaybackServiceUtil.getQueue();
                    if (playList != null) {
                        Collections.addAll(wrapperArrayList, playList);
                    }

                    int curPos = PlaybackServiceUtil.getQueuePosition();
                    // A position outside the copied queue, such as -1 with nothing queued, leaves
                    // wrapper null. The song then goes to the front.
                    if ((curPos >= 0) && (curPos < wrapperArrayList.size())) {
                        wrapper = wrapperArrayList.get(curPos);
                    }

                    String targetHash = song.getHashValue();
                    long targetMixId = song.getMixSongId();

                    // 从当前队列中移除与目标歌曲相同的歌曲
                    if (targetHash != null) {
                        // A null target hash skips removal entirely, even if a mix id would match.
                        for (Iterator<KGMusicWrapper> listIterator = wrapperArrayList.iterator(); listIterator.hasNext(); ) {
                            KGMusicWrapper musicWrapper = listIterator.next();

                            // Null and placeholder entries are never removed.
                            if ((musicWrapper != null) && !musicWrapper.isPlaceholder()) {
                                long tmpMixId;
                                if (musicWrapper.getMusic() != null) {
                                    tmpMixId = musicWrapper.getMusic().getMixId();
                                } else {
                                    tmpMixId = 0L;
                                }

                                // Mix ids are compared only when both are positive. Otherwise the
                                // entry's music hash, or its file hash when that is empty, must
                                // equal the target hash exactly, case included. Example: a target
                                // mix id of 0 forces the hash comparison for every entry.
                                if ((tmpMixId > 0) && (targetMixId > 0)) {
                                    if (tmpMixId == targetMixId) {
                                        listIterator.remove();
                                    }
                                } else {
                                    String tmpHash = null;

                                    if (musicWrapper.getMusic() != null) {
                                        tmpHash = musicWrapper.getMusic().getHashValue();
                                    }

                                    if (TextUtils.isEmpty(tmpHash)) {
                                        tmpHash = musicWrapper.getFileHash();
                                    }

                                    if (targetHash.equals(tmpHash)) {
                                        listIterator.remove();
                                    }
                                }
                            }
                        }
                    }

                    // 去重后重新定位当前播放歌曲
                    if (wrapper != null) {
                        // Indices shift after removal, so the current entry is found again by
                        // hashCode among music or file wrappers. If the current entry was itself
                        // the target, it was removed, and index stays -1 unless another remaining
                        // entry has the same hashCode.
                        for (int k = 0; k < wrapperArrayList.size(); k++) {
                            KGMusicWrapper musicWrapper = wrapperArrayList.get(k);
                            if ((musicWrapper != null) && (wrapper.isMusic() || wrapper.isFile()) && (musicWrapper.isMusic() || musicWrapper.isFile())
                                    && (wrapper.hashCode() == musicWrapper.hashCode())) {
                                index = k;
                                break;
                            }
                        }
                    }
                }

                // Example: queue [A, B, C] with B current and the target equal to C. C is removed,
                // B is found at 1, index becomes 2, and the list becomes [A, B, X], played from 2.
                // If no current entry was found, -1 becomes 0.
                index++;
                KGMusicWrapper wrapper = SongWrapperUtil.toWrapper(song, null);

                wrapper.setInsertPlay(true);
                wrapperArrayList.add(index, wrapper);
                KGMusicWrapper[] wrappers = (KGMusicWrapper[]) wrapperArrayList.toArray(new KGMusicWrapper[wrapperArrayList.size()]);
                PlayableCache.getInstance().pause();

                // index is the new song's position, so playback starts on it, with the rest of the
                // rebuilt queue kept around it.
                PlaybackServiceUtil.playAll(activity, wrappers, index, -3L, false, activity.getMusicFeesDelegate());
            }
        });
    }
}

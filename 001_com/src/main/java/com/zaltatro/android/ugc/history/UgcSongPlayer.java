/*
 * Starts playback of a UGC song array at a given position, but only while the hosting fragment is
 * alive. When trace logging is on, it also logs each song.
 */
package com.zaltatro.android.ugc.history;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class UgcSongPlayer {
    /**
     * Does nothing for an empty array, a fragment that is null or not alive, or a null song at the
     * position. The current path key is built from the chosen song's hash and quality before
     * playAll receives the whole array, the position, the page path and the fee delegate.
     */
    public static void playSongList(DelegateFragment delegateFragment, KGSong[] songs, int position) {
        if (EmptyUtils.isNotEmpty(songs)) {
            if (isFragmentAlive(delegateFragment)) {
                KGSong song = songs[position];
                if (song != null) {
                    BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(song.getHash(), "", song.getQuality()));
                    PlaybackServiceUtil.playAll(delegateFragment.getContext(), songs, position, (long) -3, delegateFragment.getPagePath(), delegateFragment.getContext().getMusicFeesDelegate());
                    // Under trace logging, each song is logged as name, singer and hash, and null
                    // entries get their own log line.
                    if (DebugLog.isTraceEnabled() && EmptyUtils.isNotEmpty(songs)) {
                        for (KGSong item : songs) {
                            if (item == null) {
                                if (DebugLog.DEBUG) {
                                    DebugLog.log("annaugc", "UGC歌曲为null");
                                }
                            } else if (DebugLog.DEBUG) {
                                DebugLog.log("annaugc", item.getSongName() + ", " + item.getSingerName() + ", " + item.getHash());
                            }
                        }
                    }
                }
            }
        }
    }

    public static boolean isFragmentAlive(DelegateFragment delegateFragment) {
        return delegateFragment != null && delegateFragment.isAlive();
    }
}

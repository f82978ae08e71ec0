/*
 * Two static lookups for the queue. findPlayingIndex finds the playing song in a wrapper array,
 * matching by name with PlaybackServiceUtil's current play time and album as fallbacks.
 * findTimeSlotIndex finds which slot of an ascending minute-of-day array holds the current local
 * time.
 */
package com.zaltatro.android.app.additionalui.queue.util;

import android.text.TextUtils;

import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Calendar;

public class QueueIndexHelper {

    /**
     * Returns 0 for a null array or no match. With no name, only a special wrapper whose play time
     * and album both match counts. With a name, the first name match wins; if none matches, the
     * first play-time match is used.
     */
    public static int findPlayingIndex(final String playSongName, final KGMusicWrapper[] songs) {
        final long playSongHash = PlaybackServiceUtil.getCurrentPlayTime();
        if (songs == null) return 0;

        int index = 0;
        if (TextUtils.isEmpty(playSongName)) {
            if (playSongHash == -1) return 0;

            for (int i = 0; i < songs.length; i++) {
                if (playSongHash == songs[i].getPlayTime()
                        && PlaybackServiceUtil.getCurrentAlbumName().equals(songs[i].getAlbumName())) {
                    if (SpecialSongHelper.isSpecialWrapper(songs[i])) {
                        index = i;
                        break;
                    }
                }
            }
        } else {
            boolean isSpecialPlayNameMatchRule = false;
            int specialIndex = 0;

            boolean isSpecialMatchResult = true;
            for (int i = 0; i < songs.length; i++) {
                if (playSongName.equals(songs[i].getSongName())) {
                    isSpecialPlayNameMatchRule = SpecialSongHelper.isSpecialWrapper(songs[i]);
                    isSpecialMatchResult = false;
                    index = i;
                    break;
                }
            }

            // Runs only when no name matched.
            if (isSpecialMatchResult) { // 补充匹配结果
                for (specialIndex = 0; specialIndex < songs.length; specialIndex++) {
                    if (playSongHash == songs[specialIndex].getPlayTime()) {
                        index = specialIndex;
                        break;
                    }
                }
            }

            // When the first name match is a special wrapper, the search runs again. The first
            // wrapper matching name, current album and special wins; otherwise index stays.
            if (isSpecialPlayNameMatchRule) {
                for (int i = 0; i < songs.length; i++) {
                    if (playSongName.equals(songs[i].getSongName())
                            && PlaybackServiceUtil.getCurrentAlbumName().equals(songs[i].getAlbumName())) {
                        if (SpecialSongHelper.isSpecialWrapper(songs[i])) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("zkzhou_playqueue", "sorting::current index by special song name:" + i);
                            }
                            return i;
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * times must be ascending minutes since midnight. With {360, 720, 1080}, 13:00 (780) stops at
     * 1080 and gives 1, 20:00 (1200) is at or past the last entry and gives 2, and 05:00 gives -1.
     * A null or empty array also gives -1.
     */
    public static int findTimeSlotIndex(final int[] times) {
        final int currentMinute = currentMinutes();
        if (times == null) {
            return -1;
        }
        int result = -1;
        final int length = times.length;
        if (length > 0) {
            int index = -1;
            for (int i = 0; i < length; i++) {
                int anchor = times[i];
                if (anchor > currentMinute) {
                    index = i - 1;
                    break;
                }
            }
            if (currentMinute < times[0]) {
                index = -1;
            } else {
                final int last = length - 1;
                if (currentMinute >= times[last]) {
                    index = last;
                }
            }
            result = index;
        }
        return result;
    }

    private static int currentMinutes() {
        Calendar rightNow = Calendar.getInstance();
        // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, so the result is local minutes
        // since midnight, 0 to 1439.
        return rightNow.get(11) * 60 + rightNow.get(12);
    }
}

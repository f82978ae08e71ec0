/*
 * Turns a polled song status into bubble data for a room, or returns null when the status has no
 * song name. When the status's song equals, or is contained in, the caller's song name, the
 * subtitle uses kg_mv_matcher_1 with a shortened nickname and the cleaned song name. Otherwise it
 * uses kg_mv_matcher_2 with the offset in whole minutes and the caller's cleaned song name. The
 * room id and avatar are copied from roomInfo in both cases.
 */
package com.zaltatro.android.mv.fanxing;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zaltatro.android.mv.request.RoomInfoHolder;
import com.zaltatro.common.fxdialog.entity.FollowStatusMap;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class MvMatchTextBuilder {

    public static FanxingBubbleData buildMatchInfo(Resources res, RoomInfoHolder.RoomInfo2 roomInfo, String songName, FollowStatusMap.FollowStatus statuses, long offsetMillihSeconds) {
        FanxingBubbleData bubbleData = null;
        if (songName == null) {
            songName = "";
        }
        if (statuses != null && !TextUtils.isEmpty(statuses.songName)) { // 如果在演唱库中能查到这首歌
            bubbleData = new FanxingBubbleData();
            // roomId stays unset when empty, and a non-numeric id makes parseLong throw.
            if (!TextUtils.isEmpty(roomInfo.roomId)) {
                bubbleData.setRoomId(Long.parseLong(roomInfo.roomId));
            }
            bubbleData.setAvatarPath(roomInfo.photoPath);
            // 演唱库中判断为同一首歌曲
            if (DisplayUtils.isSame(songName, statuses.songName)
                    || (!TextUtils.isEmpty(songName) && !TextUtils.isEmpty(statuses.songName) && songName.contains(statuses.songName))) {
                // The two branches differ only in the title, which is cleaned when isSing is 1 and
                // raw otherwise.
                if (statuses.isSing == 1) {
                    bubbleData.setTitle(SongNameUtils.cleanSongName(statuses.songName));
                    bubbleData.setSubtitle(String.format(res.getString(R.string.kg_mv_matcher_1), truncateText(roomInfo.nickName), SongNameUtils.cleanSongName(statuses.songName)));
                } else {
                    bubbleData.setTitle(statuses.songName);
                    bubbleData.setSubtitle(String.format(res.getString(R.string.kg_mv_matcher_1), truncateText(roomInfo.nickName), SongNameUtils.cleanSongName(statuses.songName)));
                }
            } else { // 演唱库中判断不是同一首歌曲
                if (statuses.isSing == 1) {
                    bubbleData.setTitle(statuses.songName);
                    // Whole minutes with a floor of 1: 150000 ms gives 2, and -1, the controller's
                    // offset on a match, or anything under a minute shows 1.
                    int offsetMinutes = (int) (offsetMillihSeconds / 60 / 1000);
                    bubbleData.setSubtitle(String.format(res.getString(R.string.kg_mv_matcher_2), String.valueOf(Math.max(offsetMinutes, 1)), SongNameUtils.cleanSongName(songName)));
                } else {
                    bubbleData.setTitle(statuses.songName);
                    int offsetMinutes = (int) (offsetMillihSeconds / 60 / 1000);
                    bubbleData.setSubtitle(String.format(res.getString(R.string.kg_mv_matcher_2), String.valueOf(Math.max(offsetMinutes, 1)), SongNameUtils.cleanSongName(songName)));
                }
            }
        } else { // 如果在演唱库中查不到这首歌
            bubbleData = null;
        }
        return bubbleData;
    }

    private static String truncateText(String title) {
        String trunTitleStr = title;
        // If truncating to 5 changes the nickname, "..." is appended to the truncated form; the
        // nickname must not be null, because equals is called on it.
        if (title.equals(DisplayUtils.truncate(title, 5))) {
            trunTitleStr = title;
        } else {
            trunTitleStr = DisplayUtils.truncate(title, 5).concat("...");
        }
        return trunTitleStr;
    }
}

/*
 * Turns recent-week song records into KGSong objects and keeps at most 20 of them for one quality
 * tier. getRecentWeekSongs drives the flow. toKGSongs copies each record's fields and drops
 * fee-blocked songs. splitSongsByType then sorts the rest into a plain list and a higher-quality
 * list and returns one of them.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.util;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.recentweek.entity.RecentSongInfo;
import com.zaltatro.android.recentweek.entity.RecentSongResult;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class SongListUtils {

    /**
     * Songs with neither an HQ nor an SQ hash go to the plain list. The others fill the
     * higher-quality list first and spill into the plain list once it holds 20. Both lists stop at
     * 20, and further songs are dropped. type 2 returns the higher-quality list and any other
     * value the plain one. For 30 songs that all have HQ hashes, 20 land in the higher-quality
     * list and 10 in the plain list.
     */
    public static List<KGSong> splitSongsByType(List<KGSong> allSongs, int type) {
        List<KGSong> mp3SongList = new ArrayList<KGSong>();
        List<KGSong> hrSongList = new ArrayList<KGSong>();
        if (EmptyUtils.isNotEmpty(allSongs)) {
            for (KGSong song : allSongs) {
                // Fee-blocked songs never reach either list.
                if (FeeChecker.isFeeBlocked(song.getFeeInfo())) {
                    continue;
                }

                if (TextUtils.isEmpty(song.getHqHash()) && TextUtils.isEmpty(song.getSqHash())) {
                    if (mp3SongList.size() < 20)
                        mp3SongList.add(song);
                } else {
                    if (hrSongList.size() < 20) {
                        hrSongList.add(song);
                    } else {
                        if (mp3SongList.size() < 20)
                            mp3SongList.add(song);
                    }
                }
            }
        }
        return type == 2 ? hrSongList : mp3SongList;
    }


    /**
     * @param recentSongResult
     * @param hrOrMp3 : hr ：2；mp3 ：1
     * @return
     */
    public static List<KGSong> getRecentWeekSongs(RecentSongResult recentSongResult,
                                                  int hrOrMp3) {

        // A null result, or one with no song infos, gives an empty non-null list.
        List<RecentSongInfo> songInfos = null;
        if (recentSongResult != null)
        {
            songInfos = recentSongResult.getSongInfos();
        }
        List<KGSong> allSongs =  new ArrayList<KGSong>();

        if (EmptyUtils.isNotEmpty(songInfos))
        {
            allSongs = SongListUtils.toKGSongs(songInfos);
            allSongs = SongListUtils.splitSongsByType(allSongs, hrOrMp3);
        }
        return allSongs;

    }



    /**
     * RecentSongInfo转换为KGSong实体类
     * @param songInfos
     * @return
     */
    public static List<KGSong> toKGSongs(List<RecentSongInfo> songInfos) {
        // Several fields are set twice and the later call wins: duration comes from getTimeLength,
        // song name from getTrackName, display name from getFullName, and SQ hash from
        // getLosslessHash without lowercasing.
        List<KGSong> songs = new ArrayList<KGSong>();
        if (songInfos != null && songInfos.size() > 0) {
            for (RecentSongInfo info : songInfos) {
                KGSong song = new KGSong("");
                song.setSongId(info.getSongId());
                song.setSource(300);
                song.setSongName(info.getSongName());
                song.setDisplayName(info.getDisplayName());
                song.setDuration((long) info.getDuration());
                song.setSingerName(info.getSingerName());
                song.setDisplayName(info.getFullName());
                // The track name is element 1 of the array getAllHosts returns for the full name.
                song.setTrackName(BackgroundServiceUtil.getAllHosts(info.getFullName())[1]);
                song.setExtName(info.getExtName());
                song.setMimeType(info.getMimeType());
                song.setHash(info.getHash());

                song.setDuration(info.getTimeLength());
                song.setSongName(info.getTrackName());
                song.setQuality(info.getQuality());

                // The hash takes the mix hash, then is replaced by the lowercased file hash
                // whenever that is non-empty.
                song.setHash(info.getMixHash());
                song.setPrivilege(info.getPrivilege());
                if(!TextUtils.isEmpty(info.getFileHash()))
                    song.setHash(info.getFileHash().toLowerCase());
                if(!TextUtils.isEmpty(info.getSqHash()))
                    song.setSqHash(info.getSqHash().toLowerCase());
                song.setAudioId(info.getAudioId());

                if (!TextUtils.isEmpty(info.getHqHash())) {
                    song.setHqHash(info.getHqHash().toLowerCase());
                }
                song.setSqHash(info.getLosslessHash());

                song.setSongType(1);
                if (!TextUtils.isEmpty(info.getHighResHash())) {
                    song.setHighResHash(info.getHighResHash().toLowerCase());
                }
                song.setHqFileSize(info.getHqFileSize());
                song.setHighBitrate(info.getHqBitrate());
                song.setAlbumId(info.getAlbumId());
                song.setAlbumName(info.getAlbumName());
                song.setMusicTransParamEnenty(info.getMusicTransParamEnenty());
                song.setPayType(info.getPayType());
                song.setFeeType(info.getFeeType());
                if (FeeChecker.isFeeBlocked(song.getFeeInfo())) {
                    continue;
                }
                songs.add(song);
            }
        }
        return songs;
    }
}

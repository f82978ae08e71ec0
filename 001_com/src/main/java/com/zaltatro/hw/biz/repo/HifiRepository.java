/*
 * Declares the data operations for hi-fi content: paged single-song info and building it from a
 * list of recommendation singles, recommendations, singers, albums by tag, the songs of an album,
 * album tags, channel lists and recent-week data.
 */
package com.zaltatro.hw.biz.repo;

import android.content.Context;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.recentweek.entity.RecentSongResult;
import com.zaltatro.hw.biz.repo.entity.AlbumTag;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.SingleSongInfoEntity;
import com.zaltatro.hw.biz.repo.entity.ViperRecommEntity;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public interface HifiRepository {

    SingleSongInfoEntity getSingleSongInfo(int page, int pageSize);

    SingleSongInfoEntity buildSingleSongInfo(List<ViperRecommSingleEntity> list);

    ViperRecommEntity getViperRecomm(String taylor_swift);

    List<HiFiSinger> getHifiSingers();

    /**
     * This method and getAlbumTags are the two that declare SocketTimeoutException, so callers of
     * these two must handle a socket timeout as a checked exception.
     */
    List<HifiAlbum> getHifiAlbums(int tagID, int page, int pageSize) throws SocketTimeoutException;

    List<KGSong> getHifiSongs(int albumID, Context context);


    List<ViperRecommSingleEntity> getViperRecommSingles(Context context, int page, int pageSize);

    List<AlbumTag> getAlbumTags(boolean needBanner) throws SocketTimeoutException ;

    /**
     * fillChannels returns nothing, so any result can reach the caller only through the passed
     * list or the context.
     */
    void fillChannels(Context context, ArrayList<Channel> arrayList);

    RecentSongResult getRecentWeekData(boolean showDailed);
}

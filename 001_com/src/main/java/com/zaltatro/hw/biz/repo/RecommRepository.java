package com.zaltatro.hw.biz.repo;

import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecomm;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.hw.biz.repo.entity.RecommReqParam;

import org.apache.http.conn.ConnectTimeoutException;

import java.util.List;

/**
 * The music library's recommend page data: its sections (banners, best albums, Hi-Res albums,
 * magazines) and its recommended playlists.
 */
public interface RecommRepository {

    /** The page's sections; null when the request failed. A timeout is thrown. */
    HiFiRepoRecomm getRecommend(RecommReqParam param) throws ConnectTimeoutException;

    /** The recommended playlists, each with its songs from dataSource; empty when none came. */
    List<HiFiRepoRecommPlayList> getPlaylists(HifiDataSource dataSource);
}

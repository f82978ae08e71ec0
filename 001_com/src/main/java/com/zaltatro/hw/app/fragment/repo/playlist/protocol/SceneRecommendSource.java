/*
 * Declares the data operations for scene themes and HiFi playlists: the scene theme list, one
 * theme's songs, recommended HiFi playlists by index range, and Viper theme lists.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.protocol;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlaylist;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ViperThemePlayList;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public interface SceneRecommendSource {


    List<ScenePlaylist> getScenePlaylists();


    List<KGSong> getSceneSongs(Context context, int themeId, String sourceTag);


    /**
     * In SceneRecommendRepository, startIndex and endIndex are both inclusive.
     */
    List<HiFiRepoRecommPlayList> getHiFiRecommendLists(HifiDataSource dataSource, int startIndex, int endIndex);


    List<ViperThemePlayList.ThemePlayListItem> getViperThemeLists(HifiDataSource dataSource, long clientTime) throws ConnectTimeoutException;

}

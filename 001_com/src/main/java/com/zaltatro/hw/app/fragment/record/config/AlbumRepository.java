/*
 * Declares the data calls behind the record tabs: zones and their albums, tag-based album lists in
 * several orders and sizes, second-tag groups for a tab, and singers filled in with their albums.
 */
package com.zaltatro.hw.app.fragment.record.config;

import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public interface AlbumRepository {
    List<HifiSingerInfo> getCollectionZones(int tabId) throws ConnectTimeoutException;

    List<HifiAlbum> getPagedAlbums(int tagId, int page, int pageSize) throws ConnectTimeoutException;

    /**
     * zoneIds is one string of ids; albumTagIds maps a zone id to the tag whose albums should fill
     * that zone.
     */
    List<HifiSingerInfo> getZones(String zoneIds, Map<Integer, Integer> albumTagIds) throws ConnectTimeoutException;

    /**
     * Unlike the other calls it declares no checked exception, so callers get no
     * ConnectTimeoutException from it.
     */
    List<HiFiSinger> loadSingerAlbums(List<HiFiSinger> singers);

    List<HifiAlbum> getFirstPageAlbums(int tagId) throws ConnectTimeoutException;

    List<HifiAlbum> getRandomAlbums(int tagId) throws ConnectTimeoutException;

    List<ViperRecordTabConfigEntity.RecordSecondTag> getSecondTags(int tabId) throws ConnectTimeoutException;

    List<HifiAlbum> getThirdTagAlbums(int tagId) throws ConnectTimeoutException;

    /** The first page of the tag's albums, newest first. */
    List<HifiAlbum> getNewAlbums(int tagId) throws ConnectTimeoutException;

    /** The first page of the tag's albums, most popular first. */
    List<HifiAlbum> getHotAlbums(int tagId) throws ConnectTimeoutException;
}

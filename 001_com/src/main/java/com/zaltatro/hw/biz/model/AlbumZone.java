package com.zaltatro.hw.biz.model;

import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.List;

/**
 * A record tab's album zone, as AlbumRepositoryImpl fills it: its id, its albums and, for a zone whose albums
 * come from an album tag, that tag's id. The zone request's parser (ViperZoneResourceProtocol) fills
 * HifiSingerInfo, which the record pages show, so that is the zone.
 */
public interface AlbumZone {

    int getZoneId();

    void setAlbums(List<HifiAlbum> albums);

    void setAlbumTagId(int albumTagId);
}

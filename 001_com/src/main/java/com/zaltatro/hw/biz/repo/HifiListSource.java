/*
 * Declares calls that page through HiFi albums by category, or by category and class id, and fetch
 * Hi-Res bills for a tag, page and time given a HifiDataSource.
 */
package com.zaltatro.hw.biz.repo;

import com.zaltatro.hw.biz.repo.entity.HiResBill;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public interface HifiListSource {

    List<HifiAlbum> queryHifiAlbums(int categoryId, int page, int pageSize) throws SocketTimeoutException;

    List<HifiAlbum> queryHifiAlbumsByType(int category, int classid, int page, int pagesize) throws ConnectTimeoutException;

    List<HiResBill> queryHiResBills(HifiDataSource cache, int tagId, int page, long time);

}

package com.zaltatro.hw.biz.repo;

import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.hw.biz.repo.request.CancellableRequest;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 音乐杂志数据源：杂志列表（按分类分页）和歌单关联的杂志。
 */
public interface MagazineRepository {

    /**
     * One page of the magazine list of a category (1 推荐, 2 最新, 3 最热). The listener gets the
     * request, carrying requestId, before it is sent, so that it can cancel it.
     */
    List<MagazineEntity> fetchMagazines(int page, int pageSize, int category,
                                        CancellableRequest.RequestListener listener, long requestId)
            throws ConnectTimeoutException;

    /** The magazine that belongs to a playlist (special), or null when it has none. */
    MagazineEntity fetchMagazine(int specialId, String clientVersion, String channelId) throws Exception;
}

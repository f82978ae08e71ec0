package com.zaltatro.hw.biz.repo;

import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.entity.Tag;
import com.zaltatro.hw.biz.repo.request.CancellableRequest;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * hiFi相关数据接口
 */
public interface HifiDataSource {

    /**
     * 获取hifi单曲
     *
     * @param userId,tagId,page,pageSize
     * @return
     */
    List<HifiSong> queryHifiSongs(int userId, int tagId, int page, int pageSize);

    /**
     * 获取hifi歌单
     *
     * @param type,id,page,pageSize
     * @return
     */
    List<Bill> queryBills(int type, String id, int page, int pageSize, boolean refresh);

    /**
     * 获取hifi分页详情
     *
     * @param type
     * @param tagId
     * @param relateId
     * @param page
     * @param pageSize
     * @param listener
     * @param timeout
     * @param reply
     * @return
     * @throws ConnectTimeoutException
     */
    List<Bill> queryBillsDetailed(int type, String tagId, String relateId, int page, int pageSize, CancellableRequest.RequestListener listener, long timeout, int reply) throws ConnectTimeoutException;

    /**
     * 获取标签数据
     *
     * @param type,level
     * @return
     */
    List<Tag> queryTags(String type, int level);
}

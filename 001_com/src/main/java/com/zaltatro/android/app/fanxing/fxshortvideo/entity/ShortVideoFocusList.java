package com.zaltatro.android.app.fanxing.fxshortvideo.entity;

import com.zaltatro.fanxing.entity.ShortVideoItemEntity;

import java.util.List;

/**
 * One page of the followed users' short videos. errorCode is 0 on success, the server code on a
 * business error, or -1 (with msg) when the request itself failed.
 */
public class ShortVideoFocusList {
    public boolean hasNext;
    public List<ShortVideoItemEntity> list;
    public int errorCode;
    public String msg;

    public List<ShortVideoItemEntity> getList() {
        return list;
    }
}

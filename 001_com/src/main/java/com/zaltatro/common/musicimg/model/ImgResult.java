/*
 * Top-level answer parsed by Gson. AlbumCoverLoader treats status 1 with non-null data as success
 * and never reads error_code.
 */
package com.zaltatro.common.musicimg.model;

import com.zaltatro.common.base.INoProguard;

import java.util.List;

/**
 * 图片数据实体
 */
public class ImgResult implements INoProguard {
    private int status;      // 状态
    private int error_code;  // 错误码
    private List<Content> data;


    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return error_code;
    }

    public List<Content> getData() {
        return data;
    }
}

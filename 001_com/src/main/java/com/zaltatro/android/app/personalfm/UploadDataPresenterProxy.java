/*
 * Passes three requests through to an UploadDataPresenter that each proxy creates for itself when
 * it is built, which also reloads the upload config. It returns the playlist,
 * recommendation-source and trash-can arrays, or null when the presenter field has been set to
 * null.
 */
package com.zaltatro.android.app.personalfm;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import org.json.JSONArray;

/**
 * 所有用到UploadDataPresenter。统一用这个来调用
 */
public class UploadDataPresenterProxy implements PtcBaseEntity {

    /**
     * Package-visible, so code in this package can replace it or set it to null, which the getters
     * then return as null.
     */
    UploadDataPresenter uploadDataPresenter = new UploadDataPresenter();

    /**
     * 客户端歌单
     *
     * @return JSONArray
     */
    public JSONArray getClientPlayListJSONArray() {
        return uploadDataPresenter != null ? uploadDataPresenter.getClientPlaylistArray() : null;
    }


    /**
     * 推荐源
     *
     * @return JSONArray
     */
    public JSONArray getRecommendSourceJSONArray() {
        return uploadDataPresenter != null ? uploadDataPresenter.getRecommendSourceArray() : null;
    }


    /**
     * 垃圾桶黑名单
     *
     * @return JSONArray
     */
    public JSONArray getBlackSingerIdJSONArray() {
        return uploadDataPresenter != null ? uploadDataPresenter.getTrashArray() : null;
    }
}

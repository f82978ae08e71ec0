package com.zaltatro.android.netmusic.album.detail.presenter;

import android.view.View;

/** * 专辑列表回调 */
public interface AlbumDetailListener
{
    /**
     * 加载专辑歌曲列表
     */
    void loadDetail(boolean isPlayWhenFinished);

    /**
     * 分享
     */
    void onShareClick(View v);
}

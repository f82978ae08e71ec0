package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

/**
 * The trace of a favourite (code 12382): a music action trace that also names the playlist or
 * album that was kept, and the favourite's extra data.
 */
public class FavoriteActionTrace extends MusicActionTask {

    public String playlistId;
    public String albumId;
    public String extra;

    public FavoriteActionTrace(Context context, EasyTraceIds easyTraceItem) {
        super(context, easyTraceItem);
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        if (!TextUtils.isEmpty(playlistId)) {
            this.mKeyValueList.add("ivar2", playlistId);
        }
        if (!TextUtils.isEmpty(albumId)) {
            this.mKeyValueList.add("ivar3", albumId);
        }
        if (!TextUtils.isEmpty(extra)) {
            this.mKeyValueList.add("cus", extra);
        }
    }
}

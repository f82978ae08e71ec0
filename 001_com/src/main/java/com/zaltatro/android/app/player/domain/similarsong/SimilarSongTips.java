package com.zaltatro.android.app.player.domain.similarsong;

import android.content.Context;

import com.zaltatro.common.utils.ToastUtils;

/**
 * The player page's tip for the similar-songs radio (entering or leaving it): a short toast.
 */
public class SimilarSongTips {

    public static void show(Context context, String text) {
        ToastUtils.showToast(context, text);
    }
}

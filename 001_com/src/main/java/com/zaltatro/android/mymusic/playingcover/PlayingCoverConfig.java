/*
 * Static state shared by the playing cover: the ids of its buttons and an album bitmap cache keyed
 * by song hash. The cache holds bitmaps through weak references, so unused ones can be freed.
 */
package com.zaltatro.android.mymusic.playingcover;

import android.graphics.Bitmap;

import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PlayingCoverConfig {
    /**
     * 所有按钮的ID
     */
    public static int[] buttonIds = new int[] {R.id.btn_fav, R.id.btn_share, R.id.btn_download, R.id.btn_comment,
            R.id.btn_mv};
    /**
     * 专辑图片缓存
     */
    public static HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

}

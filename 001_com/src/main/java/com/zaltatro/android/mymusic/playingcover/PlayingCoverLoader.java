/*
 * Shows a song's cover on a PlayingCoverTarget. loadCover first sets a default image. It then uses
 * a live bitmap from PlayingCoverConfig.bitmapCache, keyed by song hash, or else fetches one
 * through AvatarImageLoader on a TaskExecutor thread. Two concurrent sets coordinate the requests.
 * loadingIds holds the ids of requests being loaded, so a second request with the same id is
 * refused. cancelledKeys holds hashes whose last load returned no URL, and isAvailable answers
 * false for them. Every bitmap that is shown is stored back in the shared cache as a weak
 * reference.
 */
package com.zaltatro.android.mymusic.playingcover;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 播放封面加载
 */
public class PlayingCoverLoader {
    private Context context;
    AvatarImageLoader imageLoader;// 加载图片类
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * An id is added in isAvailable and removed when a load finishes or a bitmap is shown. If add
     * returns false, the request is a duplicate.
     */
    ConcurrentSkipListSet<Integer> loadingIds = new ConcurrentSkipListSet<Integer>();// 正在加载的请求 id
    /**
     * A hash is added when onLoaded gets an empty URL and removed when it gets a non-empty one.
     */
    ConcurrentSkipListSet<String> cancelledKeys = new ConcurrentSkipListSet<String>();// 加载失败的歌曲 key

    public PlayingCoverLoader(Context context) {
        this.context = context;
        imageLoader = new AvatarImageLoader(context);
    }

    /**
     * 加载音频文件封面
     */
    public void loadCover(KGMusic music, PlayingCoverTarget target, int id) {
        // A null song is ignored and leaves the target unchanged. target must not be null.
        if (music == null) {
            return;
        }
        // The default image is set before any lookup, so the previous song's cover does not stay
        // on screen while a load runs.
        target.setPlayingCover(R.drawable.kg_common_singer_default_head_img);// 默认图片
        String key = getCacheKey(music);
        Bitmap bitmap = null;
        // A key whose bitmap has been collected or recycled counts as a miss and starts a fresh
        // load.
        if (PlayingCoverConfig.bitmapCache.containsKey(key)) {
            WeakReference<Bitmap> weakReference = PlayingCoverConfig.bitmapCache.get(key);
            if (weakReference != null) {
                bitmap = weakReference.get();
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {// 缓存bitmap有效则直接显示
            setBitmapToView(bitmap, target, music, id);
        } else {
            loadCoverAsync(target, music, id);
        }
    }

    /**
     * The loader call runs on a worker thread, and the bitmap it returns is then posted to the
     * main thread. onBitmapLoaded can also show a bitmap, so setBitmapToView may run twice for one
     * request.
     */
    private void loadCoverAsync(PlayingCoverTarget target, KGMusic music, int id) {
        final String key = getCacheKey(music);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = imageLoader.loadAvatarBitmapWithCallback(true, true, music.getHash(),
                        music.getDisplayName(), music.getSongId(), new ImageLoader.BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(final Bitmap b, String url) {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("PlayingCoverLoader", "loadSingerImage imageUrl: " + url);
                                }
                                loadingIds.remove(id);
                                // The callback shows a bitmap only when it is non-null and the URL
                                // is non-empty.
                                if (b != null && !TextUtils.isEmpty(url)) {
                                    setBitmapToView(b, target, music, id);
                                }
                            }
                        }, 15000, new AvatarImageLoader.LoadCallback() {

                            @Override
                            public boolean isAvailable() {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("PlayingCoverLoader", "loadSingerImage loading displayName: " + music.getDisplayName());
                                }
                                // 进入图片loading，是否还有歌手图片显示请求
                                if (!TextUtils.isEmpty(key) && cancelledKeys.contains(key)) {
                                    if (DebugLog.isDebug) {
                                        DebugLog.e("PlayingCoverLoader",
                                                "loadSingerImage cancel displayName: " + music.getDisplayName());
                                    }
                                    return false;
                                }

                                if (!loadingIds.add(id)) {// 标志有图片正在被加载
                                    if (DebugLog.isDebug) {
                                        DebugLog.e("PlayingCoverLoader",
                                                "loadSingerImage duplicate displayName: " + music.getDisplayName());
                                    }
                                    // 如果有重复，取消本次请求
                                    return false;
                                } else {
                                    return true;
                                }
                            }

                            @Override
                            public void onLoaded(String url) {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("PlayingCoverLoader", "loadSingerImage loadFinish displayName: "
                                            + music.getDisplayName());
                                }
                                // The id is freed first, so a later request with the same id can
                                // load again.
                                loadingIds.remove(id);
                                // An empty key is never recorded. Otherwise an empty URL marks the
                                // hash as failed, and a non-empty URL clears any earlier failure
                                // mark.
                                if (!TextUtils.isEmpty(key)) {// 标记请求结果
                                    if (TextUtils.isEmpty(url)) {
                                        cancelledKeys.add(key);// 加载失败，之后不再请求
                                    } else {
                                        cancelledKeys.remove(key);
                                    }
                                }
                            }

                            @Override
                            public void onFailed() {
                                // do nothing
                            }
                        }

                );
                // This runs even when the returned bitmap is null; in that case setBitmapToView
                // only logs.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBitmapToView(bitmap, target, music, id);
                    }
                });
            }
        });
    }

    /**
     * A null or recycled bitmap is skipped and leaves both the target and the cache untouched. A
     * valid bitmap also removes the id from loadingIds before it is shown.
     */
    final void setBitmapToView(final Bitmap bitmap, final PlayingCoverTarget target, final KGMusic music, final int id) {
        if (DebugLog.isDebug) {
            DebugLog.e("PlayingCoverLoader", "setBitmapToView displayName: " + music.getDisplayName());
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            loadingIds.remove(id);
            target.setPlayingCover(bitmap);
            // 以弱引用缓存 bitmap
            PlayingCoverConfig.bitmapCache.put(getCacheKey(music), new WeakReference<Bitmap>(bitmap));
        } else {
            if (DebugLog.isDebug) {
                DebugLog.e("PlayingCoverLoader", "setBitmapToViewException displayName: " + music.getDisplayName());
            }
        }
    }

    /**
     * 获取缓存图片的key
     */
    private String getCacheKey(KGMusic music) {
        // The same key is used for the bitmap cache and for cancelledKeys, so songs that share a
        // hash also share a cover and a failure mark.
        return music.getHash();// 使用歌曲hash
    }
}

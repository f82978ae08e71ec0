/*
 * Fills in image URLs for songs that lack one, doing the lookups off the main thread and reporting
 * back on it. loadAvatars keeps only the songs with an empty image URL. On an io thread it tries,
 * for each song, an album cover, then avatar URLs from a remote request. It then switches to the
 * main thread and calls the callback if at least one song got a URL. A new loadAvatars call or
 * release cancels the running job, and release also drops the callback.
 */
package com.zaltatro.android.netmusic.bills.special.superior.loader;

import android.text.TextUtils;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.common.musicimg.AlbumCoverLoader;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.avatar.loader.remote.AvatarRequester;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarFetchResult;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarRequestParams;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 类描述：为歌曲获取头像图片
 */
public class AvatarLoader {

    private Subscription subscription;
    /**
     * Holds only the songs that had no image URL when loadAvatars was last called. The callback
     * receives this list, not the full input.
     */
    private List<KGMusicForUI> songs;
    private AvatarsCallback callback;

    public interface AvatarsCallback {
        void onAvatarsReady(List<KGMusicForUI> songs);
    }

    public void loadAvatars(List<KGMusicForUI> songs, AvatarsCallback callback) {
        // Cancels any earlier load first, so only the latest call can reach the callback.
        SubscriptionUtils.unsubscribe(subscription);
        this.callback = callback;
        // The callback is stored even on this early return, but it is not invoked for null or
        // empty input.
        if (songs == null || songs.size() <= 0) return;

        final List<KGMusicForUI> pending = new ArrayList<>();
        for (KGMusicForUI song : songs)
            if (StringUtils.isEmpty(song.getImageUrl()))
                pending.add(song);
        this.songs = pending;
        // When every song already has an image URL, no work is started and the callback is not
        // called.
        if (this.songs.size() <= 0) return;

        subscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        if (pending.size() > 0) {
                            for (KGMusicForUI s : pending) {
                                if (StringUtils.isEmpty(s.getImageUrl()))
                                    fillAvatar(s);
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Calls back once with the whole pending list as soon as one song has a
                        // URL. If no song got one, nothing is reported.
                        if (AvatarLoader.this.songs != null && AvatarLoader.this.songs.size() > 0) {
                            // 只要有一首歌拿到了图片就回调
                            for (KGMusicForUI s : AvatarLoader.this.songs) {
                                if (!StringUtils.isEmpty(s.getImageUrl())) {
                                    if (AvatarLoader.this.callback != null) {
                                        AvatarLoader.this.callback.onAvatarsReady(AvatarLoader.this.songs);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }, new Action1() {
                    // An error ends the job with no callback, because the handler does nothing.
                    @Override
                    public void call(Object o) {
                        handleError(((Throwable) o));
                    }

                    public void handleError(Throwable t) {

                    }
                });
    }

    /**
     * Call this when the owner goes away, so that a finished job cannot call back into it.
     */
    public void release() {
        SubscriptionUtils.unsubscribe(subscription);
        callback = null;
    }

    /**
     * Lookup order: album cover by mix id, then the first non-empty avatar URL, then the path
     * entities. Exceptions are caught per song, so one failure does not stop the rest.
     */
    private void fillAvatar(KGMusicForUI song) {
        try {
            // An album cover found by mix id wins, and the remote avatar request runs only when
            // that URL is empty.
            String coverUrl = AlbumCoverLoader.getCoverUrl(song.getMixId());
            if (!TextUtils.isEmpty(coverUrl)) {
                song.setImageUrl(coverUrl);
                return;
            }

            // Passes exactly one value, 0, so request.retryCount is set (0 keeps the executor's default).
            AvatarFetchResult avatarResponse = requestAvatarPaths(song.getHash(), song.getFileName(), 0);
            if (avatarResponse != null) {
                List<AvatarInfo> avatars = avatarResponse.albums;
                List<AvatarPathEntity> pathEntities = avatarResponse.entities;
                if (avatars != null && avatars.size() > 0) {
                    for (AvatarInfo avatar : avatars) {
                        if (avatar != null && !StringUtils.isEmpty(avatar.getUrl())) {
                            song.setImageUrl(avatar.getUrl());
                            return;
                        }
                    }
                }
                if (pathEntities != null && pathEntities.size() > 0) {
                    // Entity 0's URL is set first, so it stays if no entity has a non-empty one.
                    // For entities ["", "b"], the loop below replaces it with "b".
                    song.setImageUrl(pathEntities.get(0).getDefaultUrl());
                    for (AvatarPathEntity avatar : pathEntities) {
                        if (avatar != null && !StringUtils.isEmpty(avatar.getDefaultUrl())) {
                            song.setImageUrl(avatar.getDefaultUrl());
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取头像图片地址
     */
    public AvatarFetchResult requestAvatarPaths(String hash, String filename, int... type) throws Exception {
        JSONObject params = new JSONObject();
        // A null or empty hash is sent as an empty string.
        params.put("hash", TextUtils.isEmpty(hash) ? "" : hash);
        params.put("filename", AvatarPathUtils.normalizeFileName(filename));
        AvatarRequestParams request = new AvatarRequestParams();
        request.params = params;
        // retryCount is set only when exactly one value is passed. Passing none or several values
        // leaves it unchanged.
        if (type != null && type.length == 1) {
            request.retryCount = type[0];
        }
        AvatarRequester requester = new AvatarRequester();
        return requester.execute(request, false);
    }

}

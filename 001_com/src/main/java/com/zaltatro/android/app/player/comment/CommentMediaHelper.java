/*
 * Helpers for media linked to comments. playCommentSong builds a song from a posted comment's
 * media fields, then resolves it and plays or pauses it off the main thread. It then queues the
 * song and opens the player on the main thread. The bundle builders write jump arguments under
 * shared keys such as cmt_media_data and special_cover. convertToMediaBundle copies those keys
 * from an existing bundle, deep-copying the media entity through serialization so that its type
 * can be rewritten.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 评论相关媒体资源的播放与跳转参数
 */
public class CommentMediaHelper {

    /**
     * 播放评论对应的单曲
     */
    public static void playCommentSong(final DelegateFragment fragment,
                                       final PostedCommentEntity entity,
                                       final boolean showPlayer) {
        // Without network the call ends here, so no song is built or played.
        if (!NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) {
            return;
        }

        KGMusic music = new KGMusic("");
        music.setHash(entity.getMediaHash());
        music.setDisplayName(entity.getMediaName());
        music.setMediaInfo(entity.getMediaInfo());
        music.setMediaExtra(entity.getMediaExtra());
        // The map step runs on an IO thread. A null result means the song was already current and
        // was handled in place. A non-null result is a new song for the subscriber to queue on the
        // main thread.
        Observable.just(music)
                .subscribeOn(Schedulers.io())
                .map(new Func1<KGMusic, KGMusic>() {
                    @Override
                    public KGMusic call(KGMusic kgMusic) {
                        CloudToolHelper.fillCloudInfo(kgMusic);
                        // For the current song, a paused player resumes. A playing player pauses,
                        // unless showPlayer is true, in which case playback continues and only the
                        // player opens.
                        if (PlaybackServiceUtil.isCurrentSong(kgMusic)) {
                            if (!PlaybackServiceUtil.isPlaying()) {
                                PlaybackServiceUtil.play();
                            } else {
                                if (!showPlayer) PlaybackServiceUtil.pause();
                            }
                        } else {
                            return kgMusic;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<KGMusic>() {
                    @Override
                    public void call(KGMusic kgMusic) {
                        // A failed addSong returns before the player opens, so showPlayer has no
                        // effect in that case.
                        if (kgMusic != null) {
                            try {
                                PlaybackServiceUtil.addSong(KGApplication.getContext(),
                                        kgMusic, true, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                            } catch (CommonException e) {
                                e.printStackTrace();
                                return;
                            }
                        }

                        if (showPlayer) {
                            fragment.showPlayerFragment(true);
                        }
                    }
                });


    }

    public static Bundle buildSpecialBundle(String cover, String name, long id) {
        Bundle args = new Bundle();
        args.putString("special_cover", cover);
        args.putString("special_name", name);
        args.putLong("special_id", id);
        return args;
    }

    /**
     * Stores the media as a serializable entity and also stores the cover under special_cover,
     * which convertToMediaBundle carries forward separately.
     */
    public static Bundle buildMediaBundle(String cover, String name, String hash, int type) {
        Bundle args = new Bundle();
        CmtMediaJumppingEntity data = new CmtMediaJumppingEntity();
        data.setType(type);
        data.setCover(cover);
        data.setName(name);
        data.setHash(hash);
        args.putSerializable("cmt_media_data", data);
        args.putString("special_cover", cover);
        return args;
    }

    /**
     * 复制评论跳转参数
     */
    public static Bundle convertToMediaBundle(Bundle params) {
        Bundle args = new Bundle();
        if (params != null) {
            // copyOf gives a separate instance, so the type changes below leave the entity held by
            // params as it was. A null entry stays null and is skipped.
            Serializable data = copyOf(params.getSerializable("cmt_media_data"));
            if (data != null && data instanceof CmtMediaJumppingEntity) {
                CmtMediaJumppingEntity media = (CmtMediaJumppingEntity) data;
                // A type of 1 is recorded in the flag before every copied entity is rewritten to
                // type 3. For example, type 1 becomes flagged type 3, while type 2 becomes type 3
                // with its flag unchanged.
                if (media.getType() == 1) {
                    media.setFlagged(true);
                }
                media.setType(3);
                args.putSerializable("cmt_media_data", media);
            }

            // These keys are copied even when absent: strings become null, special_id becomes 0
            // and show_media_if_exist becomes false.
            args.putString("special_cover", params.getString("special_cover"));

            args.putString("special_name", params.getString("special_name"));
            args.putLong("special_id", params.getLong("special_id"));

            args.putBoolean("show_media_if_exist", params.getBoolean("show_media_if_exist", false));

            args.putString("entry_type", params.getString("entry_type"));
        }
        return args;
    }

    /**
     * Deep-copies by writing the object to a byte array and reading it back. Any failure is
     * printed and the input itself is returned, so the caller then gets the same instance.
     */
    private static Serializable copyOf(Serializable data) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(data);
            oos.close();
            return (Serializable) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

}

/*
 * Looks up the singing status for one id through RoomSongStatusRequest and delivers it to a
 * SongResultListener on the Android main thread. One lazily created instance is shared by all
 * callers. matchSong builds a one-shot Observable whose blocking request runs on the io scheduler,
 * passes through the caller's lifecycle transformer, and ends in onSongMatched with either the
 * found status or null. Both the success and error paths call the listener once per request when
 * it is non-null, unless the transformer ends the stream first.
 */
package com.zaltatro.android.mv.fanxing;

import com.zaltatro.android.mv.request.RoomInfoHolder;
import com.zaltatro.common.fxdialog.entity.FollowStatusMap;
import com.zaltatro.common.fxdialog.protocol.RoomSongStatusRequest;
import com.zaltatro.framework.lifecycle.LifecycleTransformer;

import java.util.Arrays;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FxMvMatcher {

    private String tag = "FxMvMatcher";

    public interface SongResultListener {
        /**
         * @param songList 查不到填null
         */
        void onSongMatched(Long roomId, FollowStatusMap.FollowStatus songList);
    }

    public interface MatchResultListener {
        void onMatchResult(RoomInfoHolder.RoomInfo2 roomInfo, boolean isSuccess);
    }

    private FxMvMatcher() {

    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is built when getInstance first loads this nested class, and
         * class initialization makes that one-time construction thread-safe.
         */
        private static FxMvMatcher INSTANCE = new FxMvMatcher();
    }

    public static FxMvMatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 使用roomId进行匹配
     */
    public void matchSong(final Long songId, final SongResultListener songListener, final LifecycleTransformer<FollowStatusMap.FollowStatus> transformer) {
        Observable.create(new Observable.OnSubscribe<FollowStatusMap.FollowStatus>() {
            @Override
            public void call(Subscriber<? super FollowStatusMap.FollowStatus> subscriber) {
                // Runs synchronously on the io thread chosen by subscribeOn, and the request list
                // holds only this one id.
                FollowStatusMap followStatusMap = new RoomSongStatusRequest().requestRoomSongStatus(Arrays.asList(songId));
                // Emits null unless the response succeeded with a non-empty map; a non-empty map
                // without this id also yields null from get.
                subscriber.onNext((followStatusMap.isSuccess() && followStatusMap.songStatusMap != null && followStatusMap.songStatusMap.size() > 0) ? followStatusMap.songStatusMap.get(songId) : null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(transformer).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowStatusMap.FollowStatus>() {
            @Override
            public void call(FollowStatusMap.FollowStatus statuse) {
                if (songListener != null) {
                    songListener.onSongMatched(songId, statuse);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed request is reported to the listener as a null status, the same as a
                // missing match.
                throwable.printStackTrace();
                if (songListener != null) {
                    songListener.onSongMatched(songId, null);
                }
            }
        });
    }
}

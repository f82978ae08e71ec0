package com.zaltatro.android.mymusic.playlist.mvp.presenter;

import android.os.Bundle;

import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.netmusic.album.comment.report.AlbumCommentReportConfig;
import com.zaltatro.android.netmusic.bills.comment.protocol.CommentCountProtocol;
import com.zaltatro.android.userCenter.protocol.PlayCountRequester;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads comment and play counts off the main thread and hands them to the view. Only the latest
 * subscription of each kind is kept, so each load replaces the handle from the one before it.
 */
public class PlaylistCommentPresenter {
    PlaylistContract.View2 view;
    Subscription subscription;
    private Subscription playCountSubscription;

    public PlaylistCommentPresenter(PlaylistContract.View2 view) {
        this.view = view;
    }

    public void loadCommentCount(int type,int id){
        loadCommentCount(type, String.valueOf(id));
    }

    /**
     * The playlist's comment count (type 1, the special comments) under its global collection id;
     * a playlist without one is counted under fallbackId.
     */
    public void loadCounts(String globalId, int fallbackId) {
        loadCommentCount(1, android.text.TextUtils.isEmpty(globalId) ? String.valueOf(fallbackId) : globalId);
    }

    /** The same count under the playlist's special id; a list without one under fallbackId. */
    public void loadCounts(int specialId, int fallbackId) {
        loadCommentCount(1, String.valueOf(specialId > 0 ? specialId : fallbackId));
    }

    /** The comment count of the given children id. */
    public void loadCommentCount(int type, final String idText){
        // The protocol call runs on the io scheduler, and the count is moved back to the main
        // thread before it reaches the view.
        subscription = Observable.just(type).observeOn(Schedulers.io()).map(new Func1<Integer, Long>() {
            @Override
            public Long call(Integer type) {
                // When the network cannot be used, no request is made and the view receives 0.
                boolean isCommentFreeFlow = DisplayUtils.isNetworkReady(KGCommonApplication.getContext());
                if (isCommentFreeFlow) {
                    // Types 1 and 3 share the comment count protocol and type 2 uses the album
                    // one. Any other type reports 0.
                    if (1 == type||3==type) {
                        CommentCountProtocol squareCommentReportConfig = new CommentCountProtocol();
                        try {
                            // Only the first entry is read. An empty list or a failed request
                            // throws, is caught here, and falls through to 0.
                            return  (long) (int) squareCommentReportConfig.loadByChildrenId(idText).get(0).count;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (2 == type) {
                        AlbumCommentReportConfig albumConfig = new AlbumCommentReportConfig();
                        try {
                            return  (long) albumConfig.loadByChildrenId(idText).get(0).count;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return 0l;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long count) {
                PlaylistCommentPresenter.this.view.onCommentCountLoaded(count);
            }
        });
    }

    public void openComments(int type, String idText, String pContentId, Bundle bundle){
        // Uses the same type grouping as loadCommentCount. Any other type opens nothing.
        if (1 == type||3==type) {
            CommentsListFragment.launch("ca53b96fe5a1d9c22d71c8f522ef7c4f", view.getFragment(), idText, pContentId, bundle);
        } else if (2 == type) {
            CommentsListFragment.launch("94f1792ced1df89aa68a7939eaf2efca", view.getFragment(), idText, pContentId, bundle);
        }
    }

    public void loadPlayCount(final long id, final int type) {
        playCountSubscription = Observable.just("").observeOn(Schedulers.io()).
                map(new Func1<String, Long>() {
                    @Override
                    public Long call(String s) {
                        // A non-positive id or type skips the request and reports 0. So does any
                        // result whose status is not 1.
                        if(id > 0 && type > 0){
                            PlayCountRequester requester = new PlayCountRequester();
                            PlayCountRequester.PlayCountResult result = requester.requestPlayCount(id, type);
                            if(result != null && result.status == 1){
                                return result.times;
                            }
                        }
                        return 0l;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long count) {
                PlaylistCommentPresenter.this.view.onPlayCountLoaded(count);
            }
        });
    }

    /**
     * Cancels the most recent comment-count load and the most recent play-count load.
     * Subscriptions replaced by a later call of the same kind are not reached.
     */
    public void unsubscribe(){
        if (subscription!=null) {
            subscription.unsubscribe();
        }
        if (playCountSubscription!=null) {
            playCountSubscription.unsubscribe();
        }

    }
}

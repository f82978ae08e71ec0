/*
 * Requests an album's favourite status off the main thread with RxJava and reports it to an
 * AlbumDetailView. requestUserInfo cancels any earlier subscription, runs FavStatusRequester on
 * the io scheduler, and delivers the result, or null on error, to the view's onItemClick on the
 * Android main thread. Without a network connection it calls view.release() and sends no request.
 */
package com.zaltatro.android.netmusic.album.detail.presenter2;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.netmusic.album.detail.ui.view.AlbumDetailView;
import com.zaltatro.android.userCenter.protocol.FavStatusRequester;
import com.zaltatro.android.userCenter.protocol.FavStatusRequester.FavStatusResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 获取收藏状态
 */
public class AlbumInfoLoader
{
    private Subscription subscription;
    private AlbumDetailView view;

    public AlbumInfoLoader(AlbumDetailView view) {
        this.view = view;
    }

    public void requestUserInfo(final int singerId, final int albumId) {
        if (!DisplayUtils.isNetworkConnected(view.getContext())) {
            view.release();
            return;
        }
        // Cancelling the earlier subscription first means only the latest request reports back.
        SubscriptionUtils.unsubscribe(subscription);
        // Observable.just(null) only triggers the map step; the emitted value is ignored.
        subscription = Observable.just(null)
            .subscribeOn(Schedulers.io())
            .map(new Func1()
            {
                @Override
                public Object call(Object obj) {
                    return requestStatus(obj);
                }

                public FavStatusResult requestStatus(Object obj) {
                    return new FavStatusRequester().requestFavStatus(singerId, albumId, 2);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1()
            {
                @Override
                public void call(Object obj) {
                    // The map step returns a FavStatusResult, so the cast here matches what it
                    // emits.
                    handleResult((FavStatusResult)obj);
                }

                public void handleResult(FavStatusResult userInfo) {
                    // The index passed is always 1.
                    view.onItemClick(userInfo, 1);
                }

            }, new Action1()
            {
                @Override
                public void call(Object obj) {
                    handleError((Throwable)obj);
                }

                public void handleError(Throwable tr) {
                    if (DebugLog.enabled) {
                        tr.printStackTrace();
                    }
                    // An error is reported as null, so the view treats a failure the same way as a
                    // missing result.
                    view.onItemClick(null, 1);
                }

            });
    }

    public void unsubscribe() {
        // The subscription is unsubscribed only while it is still active, and the field is then
        // nulled.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

}

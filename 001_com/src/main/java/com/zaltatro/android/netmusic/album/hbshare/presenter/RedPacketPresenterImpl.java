/*
 * Drives the red-packet screen by subscribing to RedPacketRequests on the io scheduler, switching
 * to the main thread and passing each outcome to the attached view. fetchRedPacket claims a packet
 * and at the same time runs a focus-singer lookup; scheduleQuery later polls the claimed packet's
 * status once. redPacketValid records whether a claimed packet is still held. It is rewritten by
 * every claim and status outcome, and it drives the view's loading flag and canRetry. release uses
 * it to decide whether to delete the packet on the server. attachView must come first, because the
 * callbacks use the view without a null check.
 */
package com.zaltatro.android.netmusic.album.hbshare.presenter;

import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.netmusic.album.hbshare.api.RedPacketRequests;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPackageEntity;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPackageResult;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketLogger;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketSinger;
import com.zaltatro.android.netmusic.album.hbshare.entity.SingerRedPackagesEntity;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.common.useraccount.utils.Subscriptions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.singer2.ResponseBean;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class RedPacketPresenterImpl implements RedPacketContract.Presenter {
    private static final String TAG = RedPacketLogger.makeTag(RedPacketPresenterImpl.class.getSimpleName());
    private RedPacketContract.View2 view;
    /**
     * Holds only the most recent request, because each call overwrites it; cancellation goes
     * through subscriptionManager, which keeps them all.
     */
    private Subscription subscription;
    /**
     * Kept out of subscriptionManager so scheduleQuery can replace a pending poll and release can
     * cancel it on its own.
     */
    private Subscription delayedSubscription;
    RequestManager subscriptionManager = RequestManager.create();
    /**
     * True from the moment a fetch starts until a claim or status outcome says no packet is held.
     */
    private volatile boolean redPacketValid = false;
    /**
     * The packet from the last fetchRedPacket call; the delayed query and release both act on it.
     */
    private RedPackageEntity redPacket;

    @Override
    public void attachView(RedPacketContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadAuthors(String tagIds) {
        subscription = RedPacketRequests
                .requestAuthors(tagIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AuthorDetail>>() {
                    @Override
                    public void call(List<AuthorDetail> details) {
                        handleAuthors(details);
                    }

                    public void handleAuthors(List<AuthorDetail> details) {
                        // A null or empty list shows the empty state instead of an empty author
                        // list.
                        if (details == null || details.isEmpty()) {
                            view.showEmpty();
                        } else {
                            view.showAuthors(details);
                        }
                    }
                });
        subscriptionManager.add(subscription);
    }

    @Override
    public void loadSingerRedPackages(long singerId) {
        subscription = RedPacketRequests
                .requestSingerRedPackages(singerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SingerRedPackagesEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure cause is not passed on, so the view gets null and has to
                        // handle it.
                        view.showSingerError(null);
                    }

                    @Override
                    public void onNext(SingerRedPackagesEntity entity) {
                        handleEntity(entity);
                    }

                    public void handleEntity(SingerRedPackagesEntity entity) {
                        view.showSingerRedPackages(entity);
                    }
                });
        subscriptionManager.add(subscription);
    }

    @Override
    public void fetchRedPacket(RedPackageEntity entity, final RedPacketSinger singer) {
        // The packet counts as held before the request returns, so a release while the claim is in
        // flight still deletes it on the server.
        view.setLoading(redPacketValid = true);
        redPacket = entity;
        subscription = RedPacketRequests.requestRedPacket(entity.getRed_packets_id(), entity.getTopic_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RedPackageResult>() {
                    @Override
                    public void call(RedPackageResult redPackageResult) {
                        handleResult(redPackageResult);
                    }

                    public void handleResult(RedPackageResult result) {
                        if (DebugLog.isDebug) {
                            DebugLog.e(TAG, "getRedPackageAndFocusSinger onNext:" + result);
                        }
                        // Trace: a successful claim gives true, which keeps loading on; a failure
                        // with net success and code 10012 also gives true; most other failures
                        // give false, which turns loading off and allows a retry.
                        redPacketValid = isResultValid(result, false);
                        if (result != null && result.isSuccess()) {
                            view.showRedPacketSuccess();
                        } else {
                            view.showRedPacketResult(result);
                        }
                        view.setLoading(redPacketValid);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.e(TAG, "getRedPackageAndFocusSinger onError:" + throwable.getMessage());
                        }
                        // A thrown error reaches the view as a null result, the same way as a
                        // result with no body.
                        view.showRedPacketResult(null);
                        redPacketValid = false;
                        view.setLoading(redPacketValid);
                    }
                });
        subscriptionManager.add(subscription);

        // This runs alongside the claim, not after it, and it needs a non-null singer because
        // singerId is read right away. Failed lookups are only logged.
        subscription = RedPacketRequests.requestBillDetail(singer.singerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBean>() {
                    @Override
                    public void call(ResponseBean responseBean) {
                        handleCollection(responseBean);
                    }

                    public void handleCollection(ResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            view.showCollection(result);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.e(TAG, "" + result);
                        }
                    }
                });
        subscriptionManager.add(subscription);
    }

    /**
     * A null entry falls back to the last fetched packet, so fetchRedPacket must have run before a
     * query with null.
     */
    public void queryRedPacketStatus(RedPackageEntity entity) {
        if (entity == null) {
            entity = redPacket;
        }
        subscription = RedPacketRequests.requestRedPacketStatus(entity.getRed_packets_id(), entity.getTopic_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RedPackageResult>() {
                    @Override
                    public void call(RedPackageResult redPackageResult) {
                        handleStatus(redPackageResult);
                    }

                    public void handleStatus(RedPackageResult result) {
                        if (DebugLog.isDebug) {
                            DebugLog.e(TAG, "queryGetRedPackageStatus onNext:" + result);
                        }
                        // With fromQuery set, even a success goes through the error-code checks.
                        // It stays held only for code 10012 with net success, or 10015 while the
                        // network is up; otherwise loading stops and release will not delete.
                        redPacketValid = isResultValid(result, true);
                        if (result != null && result.isSuccess()) {
                            view.showStatusSuccess();
                        } else {
                            view.showRedPacketError(result);
                        }
                        view.setLoading(redPacketValid);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.e(TAG, "queryGetRedPackageStatus onError:" + throwable);
                        }
                        // As with the claim, an error reaches the view as a null result.
                        view.showRedPacketError(null);
                        redPacketValid = false;
                        view.setLoading(redPacketValid);
                    }
                });
        subscriptionManager.add(subscription);
    }

    @Override
    public void release() {
        // The pending poll is cancelled first so it cannot fire after release and reach the view.
        cancelScheduledQuery();
        // A packet still held on exit is deleted on the server. Once a failed or finished status
        // has cleared the flag, nothing is sent.
        if (redPacketValid && redPacket != null) {
            // Still holding a red packet on exit: delete it on the server
            if (DebugLog.isDebug) {
                DebugLog.e(TAG, "deleteGetRedPackageOnBack:" + redPacket.getAlbum_name());
            }
            RedPacketRequests.deleteRedPacket(redPacket.getRed_packets_id(), redPacket.getTopic_id());
        }
        // Clearing here does not stop the delete just issued, since deleteRedPacket keeps its own
        // subscription outside the manager.
        subscriptionManager.clear();
    }

    @Override
    public boolean canRetry() {
        // A new fetch is allowed only when no claimed packet is held.
        return !redPacketValid;
    }

    @Override
    public void scheduleQuery(RedPackageEntity entity, long delay) {
        // Only one poll can be pending at a time, so an earlier one is cancelled before the new
        // one is scheduled.
        Subscriptions.unsubscribeAll(delayedSubscription);
        // delaySubscription waits on RxJava's default computation scheduler. After the wait, the
        // query subscribes and its results are handled on the main thread. The query always runs
        // against redPacket, the last fetched packet.
        delayedSubscription = Observable.just("")
                .delaySubscription(delay, TimeUnit.SECONDS)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        handleDelay(s);
                    }

                    public void handleDelay(String s) {
                        queryRedPacketStatus(redPacket);
                    }
                });
    }

    // A success only counts when not from the status query; error codes 10012 and 10015 are handled apart
    private boolean isResultValid(RedPackageResult result, boolean fromQuery) {
        // Examples: a claim result (fromQuery false) with isSuccess true returns true at once. Any
        // result with isNetSuccess and code 10012 returns true. Code 10015 returns whether the
        // network is available at that moment. A null result, a result without net success, or any
        // other code returns false.
        if (fromQuery || result == null || !result.isSuccess()) {
            if (result != null && result.isNetSuccess()) {
                if (result.getErr_code() == 10012) {
                    return true;
                } else if (result.getErr_code() == 10015) {
                    return DisplayUtils.isNetworkAvailable();
                }
            }
            return false;
        }
        return true;
    }

    private void cancelScheduledQuery() {
        // release calls this to cancel a poll that has not fired yet.
        Subscriptions.unsubscribeAll(delayedSubscription);
    }
}

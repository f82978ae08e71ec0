package com.zaltatro.common.userCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.NetworkUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Follows, unfollows and checks the follow state of one id (a singer, a user) off the main thread.
 * A subclass does the requests in loadBills (request type 0 checks, 1 follows, 2 unfollows) and
 * hears the outcome on the main thread in onFollowResult or onFollowFailed, with the same request
 * type. A request type that isNetworkMode fails at once without a network. onLoadStart and
 * onLoadEnd tell the subclass that a user signed in or out, so follow states are worth loading or
 * must be reset.
 */
public abstract class FollowStateHelper {
    private static final int REQUEST_CHECK = 0;
    private static final int REQUEST_FOLLOW = 1;
    private static final int REQUEST_UNFOLLOW = 2;

    /** What one request answered. */
    public static class Result {
        public boolean followed;
        public boolean success;
        public String errorMessage;
    }

    private final CompositeSubscription actionRequests = new CompositeSubscription();
    private final CompositeSubscription stateRequests = new CompositeSubscription();
    private volatile boolean requesting;

    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.viper.user_login_success".equals(intent.getAction())) {
                onLoadStart();
            } else if ("com.zaltatro.viper.user_logout".equals(intent.getAction())) {
                onLoadEnd();
            }
        }
    };

    public FollowStateHelper() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(accountReceiver, filter);
    }

    protected abstract Result loadBills(int requestType, long typeId);

    protected abstract boolean isNetworkMode(int requestType);

    protected void onFollowResult(long typeId, boolean isFollow, int requestType) {
    }

    protected void onFollowFailed(long typeId, boolean isFollow, String errmsg, int requestType) {
    }

    protected void onLoadStart() {
    }

    protected void onLoadEnd() {
    }

    /** Whether a follow or unfollow is still on its way. */
    public boolean isRequesting() {
        return requesting;
    }

    /** Follows (true) or unfollows (false) typeId. */
    public void requestFollow(final long typeId, final boolean follow) {
        final int requestType = follow ? REQUEST_FOLLOW : REQUEST_UNFOLLOW;
        if (isNetworkMode(requestType) && !NetworkUtils.isConnected(KGCommonApplication.getContext())) {
            onFollowFailed(typeId, follow, "no network", requestType);
            return;
        }
        requesting = true;
        actionRequests.add(request(requestType, typeId).subscribe(new Action1<Result>() {
            @Override
            public void call(Result result) {
                requesting = false;
                deliver(typeId, follow, requestType, result);
            }
        }));
    }

    /** Checks typeId's follow state and reports it through onFollowResult or onFollowFailed. */
    public void refreshFollowState(final long typeId) {
        if (isNetworkMode(REQUEST_CHECK) && !NetworkUtils.isConnected(KGCommonApplication.getContext())) {
            onFollowFailed(typeId, false, "no network", REQUEST_CHECK);
            return;
        }
        stateRequests.add(request(REQUEST_CHECK, typeId).subscribe(new Action1<Result>() {
            @Override
            public void call(Result result) {
                deliver(typeId, result != null && result.followed, REQUEST_CHECK, result);
            }
        }));
    }

    /** typeId's follow state, or null when it could not be checked. */
    public Observable<Boolean> loadFollowState(long typeId) {
        return request(REQUEST_CHECK, typeId).map(new Func1<Result, Boolean>() {
            @Override
            public Boolean call(Result result) {
                return result != null && result.success ? Boolean.valueOf(result.followed) : null;
            }
        });
    }

    private Observable<Result> request(final int requestType, final long typeId) {
        return Observable.just(typeId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Result>() {
                    @Override
                    public Result call(Long id) {
                        return loadBills(requestType, id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void deliver(long typeId, boolean isFollow, int requestType, Result result) {
        if (result != null && result.success) {
            onFollowResult(typeId, result.followed, requestType);
        } else {
            onFollowFailed(typeId, isFollow, result != null ? result.errorMessage : null, requestType);
        }
    }

    /** Drops the answers of the requests still on their way. */
    public void cancel() {
        actionRequests.clear();
        stateRequests.clear();
        requesting = false;
    }

    /** The page is no longer shown: pending state checks are dropped; follows still complete. */
    public void onPause() {
        stateRequests.clear();
    }

    public void onDestroy() {
        cancel();
        BroadcastUtils.unregisterReceiver(accountReceiver);
    }
}

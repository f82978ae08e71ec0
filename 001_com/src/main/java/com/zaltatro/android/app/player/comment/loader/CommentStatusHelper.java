/*
 * Runs two background requests for a LoginCallback: fetching an integer count for an entity, and
 * updating its info-and-comment visibility setting. Each does its work on the IO thread and calls
 * onResult on the main thread, and both do nothing when ensureNetworkAvailable reports no network.
 * The shared set pins each callback between the request and its result.
 */
package com.zaltatro.android.app.player.comment.loader;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.comment.protocol.CommentCountFetcher;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.userCenter.privacy.PrivacyUpdater;
import com.zaltatro.framework.common.utils.LoginCallback;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The request blocks hold callbacks only weakly. The set keeps a strong reference until a result
 * is delivered or the request fails, so a callback is not collected mid-request.
 */
public class CommentStatusHelper {
    private Set<LoginCallback> requestCallbackSet = new HashSet();

    public void fetchCount(final long entityId, LoginCallback<Integer, Void> callback) {
        // When offline or given a null callback, no request is made and the callback is never
        // called.
        if (!NetworkUtils.ensureNetworkAvailable(KGApplication.getContext()) || callback == null) {
            return;
        }
        final WeakReference<LoginCallback> target = new WeakReference<>(callback);
        this.requestCallbackSet.add(callback);
        // The fixed string is passed through the chain as the first argument to fetchCount.
        rx.Observable.just("fc67fac37aebc50aa9bfb5b8c61c32b6").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                CommentCountFetcher fetcher = new CommentCountFetcher();
                try {
                    // An exception yields null. A null result never reaches the callback, which
                    // is still removed from the set.
                    return fetcher.fetchCount((String) o, entityId);
                } catch (Exception e) {
                    return null;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                Integer result = (Integer) o;
                LoginCallback callback;
                if ((callback = target.get()) != null) {
                    if (result != null) {
                        callback.onResult(result);
                    }
                    CommentStatusHelper.this.requestCallbackSet.remove(callback);
                }
            }
        });
    }

    public void updatePrivacySetting(final boolean enabled, final String entityId, LoginCallback<Boolean, Void> callback) {
        // When offline, neither the request nor the callback runs.
        if (NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) {
            // Unlike fetchCount, a null callback is allowed here: the update still runs and its
            // result is dropped.
            final WeakReference<LoginCallback> target = callback != null ? new WeakReference<>(callback) : null;
            if (target != null) {
                this.requestCallbackSet.add(callback);
            }
            rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                @Override
                public Object call(Object o) {
                    try {
                        // A non-numeric entityId makes parseInt throw, which the catch turns into
                        // a failure.
                        if (PrivacyUpdater.setInfoAndCommentVisible(Integer.parseInt(entityId), enabled ? 1 : 0).isSuccess()) {
                            return enabled;
                        }
                    } catch (Exception e) {
                        // treated as a failed update below
                    }
                    // Success returns enabled and any failure returns its opposite, so enabled
                    // true with a failed response delivers false.
                    return !enabled;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    Boolean result = (Boolean) o;
                    LoginCallback callback;
                    // The callback is removed from the set only when it is still reachable, and
                    // the result is never null because map always returns a Boolean.
                    if (target != null && (callback = target.get()) != null) {
                        callback.onResult(result);
                        CommentStatusHelper.this.requestCallbackSet.remove(callback);
                    }
                }
            });
        }
    }
}

package com.zaltatro.android.userCenter.invite;

import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.protocol.FriendAddProtocol;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Follows or unfollows a user for a page and tells the page of every follow change: the ones it
 * asked for (FROM_REQUEST, with an error message when the request failed) and, while registered,
 * the ones made anywhere else in the app (FROM_EVENT). One request runs at a time.
 */
public abstract class FollowOperator {
    /** The change was posted by another part of the app. */
    public static final int FROM_EVENT = 1;
    /** The change is the answer to this operator's follow(). */
    public static final int FROM_REQUEST = 2;

    private volatile boolean busy;

    /** The source sent with the follow and unfollow requests. */
    protected abstract int getSource();

    protected abstract void onFollowStateChanged(long userId, boolean followed, int from);

    protected abstract void onFollowError(long userId, boolean follow, String message, int from);

    /** For the page to close with the operator; nothing in the operator closes it. */
    protected void onClose() {
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public boolean isBusy() {
        return busy;
    }

    /** Follows (true) or unfollows (false) the user; the answer comes on the main thread. */
    public void follow(final long userId, final boolean follow) {
        busy = true;
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long id) {
                        return follow ? new UserRelationApi().requestFollowState(getSource(), id)
                                : new FriendAddProtocol().addFriend(getSource(), id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 result) {
                        busy = false;
                        if (result != null && result.isSuccess()) {
                            onFollowStateChanged(userId, follow, FROM_REQUEST);
                        } else {
                            onFollowError(userId, follow, follow ? "关注失败，请稍后重试" : "取消关注失败，请稍后重试", FROM_REQUEST);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        busy = false;
                        onFollowError(userId, follow, follow ? "关注失败，请稍后重试" : "取消关注失败，请稍后重试", FROM_REQUEST);
                    }
                });
    }

    public void onEventMainThread(FollowChangedEvent2 event) {
        onFollowStateChanged(event.getUserId(), event.getAction() == 1, FROM_EVENT);
    }
}

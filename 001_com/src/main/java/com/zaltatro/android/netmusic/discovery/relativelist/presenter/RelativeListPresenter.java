package com.zaltatro.android.netmusic.discovery.relativelist.presenter;

import android.util.LongSparseArray;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.protocol.UserListApi2;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads a relative list off the main thread and hands it to the page: the list from
 * {@link #fetchRelativeList()}, its tag headers, and the follow states of the logged-in user.
 */
public abstract class RelativeListPresenter {
    private final RelativeListContract.RelativeListConfig config;
    private Subscription listSubscription;
    private Subscription followSubscription;

    public RelativeListPresenter(RelativeListContract.RelativeListConfig config) {
        this.config = config;
    }

    /**
     * The flat list: each tag header followed by its entries. Runs on a background thread.
     */
    public abstract ArrayList<RelativeListItem> fetchRelativeList();

    public void loadData() {
        SubscriptionUtils.unsubscribe(listSubscription);
        listSubscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, ArrayList<RelativeListItem>>() {
                    @Override
                    public ArrayList<RelativeListItem> call(Object o) {
                        config.onLoadStart();
                        return fetchRelativeList();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<RelativeListItem>>() {
                    @Override
                    public void call(ArrayList<RelativeListItem> list) {
                        if (list == null) {
                            config.onLoadFailed();
                            return;
                        }
                        ArrayList<RelativeListItem> tags = new ArrayList<>();
                        for (RelativeListItem item : list) {
                            if (item.getType() == RelativeListItem.TYPE_TAG) {
                                tags.add(item);
                            }
                        }
                        config.onDataLoaded(list, tags);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        config.onLoadFailed();
                    }
                });
        loadFollowStates();
    }

    private void loadFollowStates() {
        SubscriptionUtils.unsubscribe(followSubscription);
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        followSubscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, LongSparseArray<FollowUser>>() {
                    @Override
                    public LongSparseArray<FollowUser> call(Object o) {
                        FollowListResult result = new UserListApi2().fetchList(0);
                        if (result == null || result.getStatus() != 1) {
                            return null;
                        }
                        List<FollowUser> users = result.getFollowUsers();
                        LongSparseArray<FollowUser> states = new LongSparseArray<>(users == null ? 0 : users.size());
                        if (users != null) {
                            for (FollowUser user : users) {
                                states.put(user.getUserId(), user);
                            }
                        }
                        return states;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LongSparseArray<FollowUser>>() {
                    @Override
                    public void call(LongSparseArray<FollowUser> states) {
                        if (states != null) {
                            config.onFollowStateLoaded(states);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /** Drops the loads under way, so a following loadData starts afresh. */
    public void reset() {
        SubscriptionUtils.unsubscribe(listSubscription, followSubscription);
        listSubscription = null;
        followSubscription = null;
    }

    public void release() {
        reset();
    }
}

/*
 * Drives a recommend card. Each request builds an RxJava chain that calls the data source on the
 * io scheduler, then hands the outcome to the view on the Android main thread. Every subscription
 * goes into one list, so unsubscribeAll can cancel pending work and unregister from the event bus
 * when the card goes away. Follow changes posted elsewhere arrive through onEventMainThread and
 * are forwarded to the view. Invite results are split into followed and failed ids, and only the
 * followed ids are written back to the local contact table.
 */
package com.zaltatro.android.userCenter.recommend.presenter;

import com.zaltatro.framework.events.EventBusKeys;

import android.text.TextUtils;

import com.zaltatro.android.userCenter.invite.FollowAllContactApi;
import com.zaltatro.android.userCenter.recommend.RecFollowApi;
import com.zaltatro.android.userCenter.recommend.RecFollowApi.RecUserInfo;
import com.zaltatro.android.userCenter.recommend.view.RecFollowCardContract;
import com.zaltatro.android.userCenter.recommend.view.RecommendInviteView;
import com.zaltatro.android.userCenter.recommend.listener.RecommendDataSource;
import com.zaltatro.android.userCenter.recommend.listener.RecommendDataSourceImpl;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.framework.database.contact.RegisterUserDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecommendPresenterImpl implements RecommendPresenter {

    /**
     * The card that receives results; invite results reach it only when it also implements
     * RecommendInviteView.
     */
    private RecFollowCardContract view;
    private RecommendDataSource dataSource;
    /**
     * Every chain started here is added so that unsubscribeAll can cancel it; the list keeps
     * growing until that call clears it.
     */
    private ArrayList<Subscription> subscriptions;

    public RecommendPresenterImpl(RecFollowCardContract card) {

        view = card;
        dataSource = new RecommendDataSourceImpl();
        subscriptions = new ArrayList<>();

        // Registers for events right away, so onEventMainThread can fire as soon as the presenter
        // exists; unsubscribeAll is the matching teardown.
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(),this);
    }

    @Override
    public void loadRecommendList(final int page, final int num) {

        // The emitted empty string only triggers the chain; page and num come from the enclosing
        // parameters.
        Subscription subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<RecFollowApi.RecUserInfo>>() {
                    @Override
                    public List<RecFollowApi.RecUserInfo> call(String s) {
                        // Runs on the io thread because of subscribeOn; a null data source or a
                        // null result yields null rather than an error.
                        if (dataSource != null) {
                            RecFollowApi.RecResult result = dataSource.getRecommendList(page, num);
                            if (result != null) {
                                return result.users;
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<RecFollowApi.RecUserInfo>, List<RecUserInfo>>() {
                    @Override
                    public List<RecUserInfo> call(List<RecFollowApi.RecUserInfo> infos) {
                        // Runs on the main thread after observeOn. Copies each server entry into a
                        // new RecUserInfo with followed forced to false, so a null or empty input
                        // gives an empty list, never null.
                        List<RecUserInfo> recommendedList = new ArrayList<>();
                        RecUserInfo user;
                        if (infos != null && infos.size() > 0) {
                            for (RecFollowApi.RecUserInfo info : infos) {
                                user = new RecUserInfo();
                                user.setNickName(info.getNickName());
                                user.setAddrName(info.getAddrName());
                                user.setPic(info.getPic());
                                user.setUserId(info.getUserId());
                                user.setAuthType(info.getAuthType());
                                user.setDescription(info.getDescription());
                                user.setFollowed(false);
                                recommendedList.add(user);
                            }
                        }
                        return recommendedList;
                    }
                })
                .map(new Func1<List<RecUserInfo>, Object>() {
                    @Override
                    public Object call(List<RecUserInfo> recFollowUser) {
                        // An empty list leaves the card untouched, so it keeps whatever title and
                        // list it already had; the fixed title is set only together with a
                        // non-empty list.
                        if (recFollowUser != null && recFollowUser.size() > 0) {
                            if (view != null) {
                                view.setTitle("你可能认识的人");
                                view.showList(recFollowUser);
                            }
                        }
                        return null;
                    }
                })
                .subscribe();

        subscriptions.add(subscription);
    }

    @Override
    public void updateFollowState(final int type, final long userId) {

        // The emitted id is ignored by the map below, which uses the captured userId instead.
        Subscription subscription = Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long aLong) {
                        if (dataSource != null) {
                            return dataSource.getUserRelation(type, userId);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 followResult2) {
                        // Treats success and error code 31702 alike as followed; any other result,
                        // a null result, or an exception reports false for the same userId.
                        if (followResult2 != null
                                && (followResult2.isSuccess()
                                        || followResult2.getErrorCode() == 31702)) {
                            if (view != null) {
                                view.onFollowResult(true, userId);
                            }
                        } else {
                            if (view != null) {
                                view.onFollowResult(false, userId);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null) {
                            view.onFollowResult(false, userId);
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void updateInviteStatus(final int type, final long[] userId) {
        // A null or empty id array skips the request and reports updateInviteList(userId, null,
        // null) at once.
        if (userId != null && userId.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < userId.length; i++) {
                // Builds "a,b,c," and the substring below drops the trailing comma; for {5, 7} the
                // request string is "5,7".
                sb.append(userId[i]).append(",");
            }
            if (!TextUtils.isEmpty(sb.toString())) {
                Subscription subscription = Observable.just(sb.substring(0, sb.length() - 1))
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<String, FollowAllContactApi.FollowAllResult>() {
                            @Override
                            public FollowAllContactApi.FollowAllResult call(String s) {
                                if (dataSource != null) {
                                    return dataSource.getInviteInfo(s);
                                }
                                return null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<FollowAllContactApi.FollowAllResult>() {
                            @Override
                            public void call(FollowAllContactApi.FollowAllResult followAllResult) {
                                long[] insteresteduserList = null;
                                long[] newSuccessIds = null;

                                if (followAllResult != null && followAllResult.isSuccess()) {
                                    // No failures: every requested id is passed as both the
                                    // request and the followed list, with an empty failed list.
                                    if (followAllResult.failedCount == 0) {
                                        newSuccessIds = userId;
                                        insteresteduserList = new long[0];

                                        if (view instanceof RecommendInviteView) {
                                            ((RecommendInviteView) view).updateInviteList(userId, userId, insteresteduserList);
                                        }

                                    } else {
                                        // With failures but an empty failedUserIds, or a view that
                                        // is not an invite view, no callback fires and
                                        // newSuccessIds stays null, so nothing is written locally.
                                        if (!TextUtils.isEmpty(followAllResult.failedUserIds)
                                                && view instanceof RecommendInviteView) {
                                            // Example: requested {1, 2, 3} with failedUserIds "2"
                                            // gives failed {2} and followed {1, 3}.
                                            insteresteduserList = parseLongArray(followAllResult.failedUserIds);
                                            newSuccessIds = subtractIds(userId, insteresteduserList);

                                            ((RecommendInviteView) view).updateInviteList(userId, newSuccessIds, insteresteduserList);
                                        }
                                    }

                                    // Only the followed ids are written back: each is marked
                                    // followed and no longer new for the logged-in user. This loop
                                    // runs on the main thread.
                                    if (newSuccessIds != null && newSuccessIds.length > 0) {
                                        for (int i = 0; i < newSuccessIds.length; i++) {
                                            RegisterUserDao.updateFollowStatusFlag(true, newSuccessIds[i], UserVipHelper.getLoginUserId());
                                            RegisterUserDao.updateIsNew(newSuccessIds[i], 0, UserVipHelper.getLoginUserId());
                                        }
                                    }
                                } else {
                                    // Both lists are still null here, so a null or unsuccessful
                                    // result reports updateInviteList(userId, null, null).
                                    if(view instanceof RecommendInviteView){
                                        ((RecommendInviteView) view).updateInviteList(userId, insteresteduserList, insteresteduserList);
                                    }
                                }


                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // An exception is reported the same way as an unsuccessful result.
                                if(view instanceof RecommendInviteView){
                                    ((RecommendInviteView) view).updateInviteList(userId, null, null);
                                }
                            }
                        });

                subscriptions.add(subscription);
            }
        } else {
            if (view instanceof RecommendInviteView) {
                ((RecommendInviteView) view).updateInviteList(userId, null, null);
            }
        }
    }


    @Override
    public void unsubscribeAll() {

        // Skips null or already-finished subscriptions, then clears the list so later calls start
        // with an empty one.
        for (Subscription sub : subscriptions) {
            if(sub == null || sub.isUnsubscribed()) continue;
            sub.unsubscribe();
        }
        subscriptions.clear();

        // Unregisters from the default EventBus instance so follow-change events stop reaching
        // this presenter.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Named after the greenrobot EventBus convention, so it is called on the main thread for each
     * FollowChangedEvent2; it passes the event's user id and type to the view.
     */
    public void onEventMainThread(FollowChangedEvent2 event) {
        int playerType = event.getType();
        if (view != null) {
            view.updateFollowState(event.getUserId(), playerType);
        }
    }

    /**
     * Splits on commas and parses each piece; for example, "5,7" gives {5, 7}. An empty middle
     * piece or a number beyond long range throws NumberFormatException.
     */
    public static long[] parseLongArray(String str) {
        String[] strs = str.split(",");
        if (strs != null) {
            long[] values = new long[strs.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = Long.parseLong(strs[i]);
            }
            return values;
        }
        return null;
    }

    /**
     * Returns the ids of srcId that are not in interestedId, in their original order; {1, 2, 3}
     * minus {2} gives {1, 3}. A null input, or more excluded ids than source ids, returns null.
     */
    private long[] subtractIds(long[] srcId, long[] interestedId) {
        if (srcId == null || interestedId == null || srcId.length < interestedId.length) {
            return null;
        }
        List<Long> list = new ArrayList<Long>();
        // Each source id is checked against the whole excluded array; duplicates in srcId are
        // kept.
        for (int i = 0; i < srcId.length; i++) {
            if (!containsId(srcId[i], interestedId)) {
                list.add(srcId[i]);
            }
        }
        long[] resultArray = new long[list.size()];
        for (int i = 0; i < resultArray.length; i++) {
            resultArray[i] = list.get(i);
        }
        return resultArray;
    }

    /**
     * Linear search; a null array contains nothing.
     */
    private boolean containsId(long userId, long[] Ids) {
        if (Ids == null) {
            return false;
        }
        for (int i = 0; i < Ids.length; i++) {
            if (userId == Ids[i]) {
                return true;
            }
        }

        return false;
    }

}

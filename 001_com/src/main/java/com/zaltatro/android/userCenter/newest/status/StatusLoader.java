/*
 * Loads user-center lists for a fragment on RxJava io threads and hands the results to it on the
 * Android main thread. Two methods read only cached JSON: loadListPage, for the video or article
 * list chosen by listType, and loadStatusList, for the status feed, which also drops entries
 * UserCenterStatusHelper reports as deleted and loads comment caches. Two methods fetch from the
 * network: loadDynamicPage through ProfileListRequester and loadStatusPage through
 * StatusListRequester, whose first page refreshes the cache that loadStatusList reads. toggleLike
 * sends a like request and updates the entity's likeList from the reply. Every subscription is
 * added to the shared RequestManager.
 */
package com.zaltatro.android.userCenter.newest.status;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.musiccircle.bean.LikeBean;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.request.FlowCommentSender;
import com.zaltatro.android.userCenter.newest.UserCenterBaseFragment;
import com.zaltatro.android.userCenter.newest.UserCenterStatusHelper;
import com.zaltatro.android.userCenter.newest.entity.MusicZoneUserInfo;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.android.userCenter.newest.request.ProfileListRequester;
import com.zaltatro.android.userCenter.newest.request.StatusListRequester;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.Comparator;
import java.util.Iterator;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** 用户发布的动态信息和动态列表的数据加载 */
public class StatusLoader {
    private UserCenterBaseFragment fragment;
    private RequestManager subscriptions;
    /**
     * In loadListPage, 1 selects the video list cache and 2 the article list cache; the value is
     * also passed to each ProfileListRequester.
     */
    private int listType;

    public StatusLoader(UserCenterBaseFragment context, int listType, RequestManager manager) {
        this.listType = listType;
        subscriptions = manager;
        this.fragment = context;
    }

    /**
     * nextId is part of the cache key, so each page is cached separately; user 42 with nextId 0
     * reads key "42-0". A missing or empty entry returns an unparsed info object. Loading is
     * turned off on the io thread before the cache is read.
     */
    public void loadListPage(final int nextId) {
        Subscription subscription = Observable.just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, MusicZoneUserInfo>() {

                    @Override
                    public MusicZoneUserInfo call(Object o) {
                        ProfileListRequester requester = new ProfileListRequester(listType, fragment.getActivity());

                        fragment.setLoadEnabled(false);
                        String data = "";
                        // 1: video list, 2: article list
                        if (listType == 1) {
                            data = CacheManager.open(fragment.getActivity(), "UserCenterVideoList").getString(fragment.getUserId() + "-" + nextId);
                        } else if (listType == 2) {
                            data = CacheManager.open(fragment.getActivity(), "UserCenterArticleList").getString(fragment.getUserId() + "-" + nextId);
                        }
                        MusicZoneUserInfo info = new MusicZoneUserInfo();
                        if (TextUtils.isEmpty(data)) {
                            return info;
                        }

                        requester.parse(info, data);
                        return info;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<MusicZoneUserInfo, Object>() {
                    @Override
                    public Object call(MusicZoneUserInfo info) {
                        // onListLoaded gets the info even when it is empty or failed; showEndState
                        // then follows unless status is 1 and list is non-empty.
                        fragment.onListLoaded(info);
                        if (info == null || info.status != 1 || CollectionUtils.isEmpty(info.list)) {
                            fragment.showEndState();
                        }

                        return null;
                    }
                }).subscribe();

        subscriptions.add(subscription);
    }

    /**
     * In guest mode the end state is shown, but the method does not return, so the request is
     * still made and onMoreLoaded still runs.
     */
    public void loadDynamicPage(final int nextId, final long userId) {
        if (fragment.isGuestMode())
            fragment.showEndState();
        Subscription subscription = Observable.just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, MusicZoneUserInfo>() {

                    @Override
                    public MusicZoneUserInfo call(Object o) {
                        ProfileListRequester requester = new ProfileListRequester(listType, fragment.getActivity());
                        fragment.setLoadEnabled(false);
                        // The page size is fixed at 30 here, the same value as
                        // StatusListRequester.PAGE_SIZE.
                        return requester.fetch(userId, nextId, 30);

                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<MusicZoneUserInfo, Object>() {
                    @Override
                    public Object call(MusicZoneUserInfo info) {
                        fragment.onMoreLoaded(info);
                        return null;
                    }
                }).subscribe();
        subscriptions.add(subscription);
    }


    /**
     * The cache key is the user id alone, so every nextId reads the same cached first page that
     * fetchStatusList stored.
     */
    public void loadStatusList(final long userId, final int nextId) {
        Subscription subscription = Observable.just(nextId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, MusicZoneUserInfo>() {

                    @Override
                    public MusicZoneUserInfo call(Integer integer) {
                        StatusListRequester requester = new StatusListRequester();

                        fragment.setLoadEnabled(false);
                        String data = CacheManager.open(fragment.getActivity(), StatusListRequester.TOPIC_STATUS)
                                .getString(userId + "");
                        MusicZoneUserInfo info = new MusicZoneUserInfo();
                        if (TextUtils.isEmpty(data)) {
                            return info;
                        }

                        // The boolean result is not checked; the status field decides what happens
                        // on the main thread.
                        requester.parseStatusPage(info, data);

                        // Deleted entries are removed first, so only the remaining entries get
                        // loadCommentCache.
                        info.statusList = UserCenterStatusHelper.filterDeleted(info.statusList, userId);
                        if (!CollectionUtils.isEmpty(info.statusList)) {
                            for (UCenterStatusEntity entity : info.statusList) {
                                UserCenterStatusHelper.loadCommentCache(entity, userId);
                            }
                        }
                        return info;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<MusicZoneUserInfo, Object>() {
                    @Override
                    public Object call(MusicZoneUserInfo info) {
                        // Unlike loadListPage, onListLoaded runs only when status is 1;
                        // showEndState also runs when the filtered list is empty.
                        if (info != null && info.status == 1) {
                            fragment.onListLoaded(info);
                        }

                        if (info == null || info.status != 1 || CollectionUtils.isEmpty(info.statusList))
                            fragment.showEndState();
                        return null;
                    }
                }).subscribe();

        subscriptions.add(subscription);
    }

    /**
     * Same guest-mode behaviour as loadDynamicPage. did is the page cursor passed to
     * fetchStatusList; a value of 0 lets that call cache the first page for the logged-in user.
     */
    public void loadStatusPage(final int did, final long userId) {
        if (fragment.isGuestMode()) {
            fragment.showEndState();
        }
        Subscription subscription = Observable.just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, MusicZoneUserInfo>() {

                    @Override
                    public MusicZoneUserInfo call(Object o) {
                        StatusListRequester requester = new StatusListRequester();
                        fragment.setLoadEnabled(false);
                        return requester.fetchStatusList(fragment.getActivity(), userId, did, StatusListRequester.PAGE_SIZE);

                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<MusicZoneUserInfo, Object>() {
                    @Override
                    public Object call(MusicZoneUserInfo info) {
                        fragment.onMoreLoaded(info);
                        return null;
                    }
                }).subscribe();
        subscriptions.add(subscription);
    }

    /**
     * One call serves both like and unlike. The reply's isLike tells which one happened, and the
     * main-thread step updates entity.likeList to match.
     */
    public void toggleLike(final UCenterStatusEntity entity) {
        Subscription subscription = Observable.just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, CommentData>() {

                    @Override
                    public CommentData call(Object f) {
                        if (entity.type == 2) {
                            DynamicParam param = new DynamicParam();
                            param.commentid = entity.commentid;
                            param.dynamic_userid = fragment.getGuestInfo().getUserId();
                            param.songpic = entity.imgUrl;
                            param.collect_time = entity.addTime;
                            param.hash = entity.uniqKey;
                            param.dynamic_type = 2;
                        }
                        // resId comes from uniqKey only when it parses as a positive int: "987"
                        // gives 987, while "abc" or "-5" leaves 0. In that case paramStr stays
                        // empty.
                        int resId = 0;
                        try {
                            int _id = Integer.parseInt(entity.uniqKey);
                            if (_id > 0)
                                resId = _id;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        String paramStr = "";
                        if (resId > 0) {
                            paramStr = FlowZoneUtils.buildMsgInfo(entity.type, resId, entity.content);
                        }
                        // commentid goes as a decimal string in both of the first two arguments,
                        // together with the user id from the fragment's guest info.
                        return new FlowCommentSender("kugouaccountlike").sendComment(entity.commentid + "", entity.commentid + "", fragment.getGuestInfo().getUserId(), paramStr);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<CommentData, Object>() {
                    @Override
                    public Object call(CommentData result) {
                        if (result != null && result.status == 1) {
                            // islike 1 puts the logged-in user at the front of the list.
                            // islike 0 removes only the first entry whose user_id equals the
                            // logged-in id. Any other state leaves the list as it is.
                            if (result.isLike == 1) {
                                LikeBean bean = new LikeBean();
                                bean.user_name = UserVipHelper.getNickname();
                                bean.user_id = UserVipHelper.getLoginUserId();
                                bean.user_pic = UserVipHelper.getUserImage();
                                entity.likeList.add(0, bean);
                            } else if (result.isLike == 0) {
                                Iterator<LikeBean> iterator = entity.likeList.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().user_id == UserVipHelper.getLoginUserId()) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }).subscribe();
        subscriptions.add(subscription);
    }

    /**
     * Orders entities by descending addTime. With o1.addTime 100 and o2.addTime 200 the difference
     * is 100 and signum gives 1, so o1 sorts after o2 and newer entries come first; equal times
     * give 0.
     */
    private Comparator<UCenterStatusEntity> newestFirst = new Comparator<UCenterStatusEntity>() {
        @Override
        public int compare(UCenterStatusEntity o1, UCenterStatusEntity o2) {
            return compareByAddTime(o1, o2);
        }

        public int compareByAddTime(UCenterStatusEntity v1, UCenterStatusEntity v2) {
            long rw = v2.addTime - v1.addTime;
            return Long.signum(rw);
        }
    };
}

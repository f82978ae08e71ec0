package com.zaltatro.android.musiccircle.control;

import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.android.musiccircle.fragment.MusicZoneMediaView;
import com.zaltatro.android.musiccircle.protocol.MusicZoneFollowProtocol;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The follow tab's feed: the newest posts of the people the user follows, from the follow feed
 * request (page 0, from the newest post). Each load replaces the list, then the posts' play and
 * collect counts are refreshed. Load times go to the follow page's APM record ("41047").
 */
public class FollowPresenter extends MusicZoneBasePresenter {

    private static final String PAGE_KEY = "41047";

    private boolean loaded = false;

    public FollowPresenter(MusicZoneMediaView fragment) {
        super(fragment);
    }

    @Override
    public void loadData() {
        if (isLoading()) {
            return;
        }
        setLoading(true);
        fragment.setRefreshing(true);
        if (fragment.getAdapter().isEmpty()) {
            fragment.updateEmptyState(0);
        }
        Subscription subscription = Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, MusicZoneResult>() {
                    @Override
                    public MusicZoneResult call(Object o) {
                        return new MusicZoneFollowProtocol().fetchFollowPage(0, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicZoneResult>() {
                    @Override
                    public void call(MusicZoneResult result) {
                        onLoaded(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        onLoaded(null);
                    }
                });
        subscriptions.add(subscription);
    }

    private void onLoaded(MusicZoneResult result) {
        setLoading(false);
        fragment.setRefreshing(false);
        if (result == null || result.status != 1) {
            // A failure keeps posts already shown; with none, the error view offers a retry.
            fragment.updateEmptyState(fragment.getAdapter().isEmpty() ? 2 : 3);
            reportNetState(PAGE_KEY, result == null ? null : result.netApmData, 0, 0, "");
            return;
        }
        loaded = true;
        List<MusicZoneBean> beans = result.beanList == null ? new ArrayList<MusicZoneBean>() : result.beanList;
        fragment.getAdapter().setData(beans);
        fragment.setZoneList(beans);
        fragment.notifyDataChanged();
        fragment.updateEmptyState(beans.isEmpty() ? 1 : 3);
        reportNetState(PAGE_KEY, result.netApmData, 1, 0, "");
        if (result.newdynamic_num > 0) {
            fragment.showUpdateTips(result.newdynamic_num);
        }
        loadRecommend(false, beans, 0);
    }

    /** Without force, only when the feed was not loaded yet. */
    @Override
    public void loadData(boolean force) {
        if (force || !loaded) {
            loadData();
        }
    }

    @Override
    public void refresh() {
        loadData();
    }
}

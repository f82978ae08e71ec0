/*
 * Loads a short list of recommended moments and shows it with the current moment, if one was set,
 * inserted at a random place. onItemDeleted stores that moment, canDelete reports whether an item
 * is the same object, and onItemAction fetches the list by zone type and zone id.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.presenter;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.request.FlowZoneListApi;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.ZoneListResult;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MomentRecommendPresenter implements MomentsContract.FlowItemCallback {
    /**
     * At most this many fetched items are kept; the list is sized for one more, the current
     * moment.
     */
    private final int maxCount = 4;
    private Subscription subscription;
    private MomentsContract.FlowListView view;
    private FlowZoneBean zoneBean;

    public MomentRecommendPresenter(MomentsContract.FlowListView view) {
        this.view = view;
    }

    @Override
    public boolean canDelete(FlowZoneBean item) {
        // Compares by identity, not by equals.
        return zoneBean == item;
    }

    @Override
    public void onItemDeleted(FlowZoneBean item) {
        zoneBean = item;
    }

    @Override
    public void onItemAction(final String zoneType, final String zoneId) {
        SubscriptionUtils.unsubscribe(subscription);
        // Starting a new fetch cancels delivery of the previous one.
        subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ZoneListResult>() {
                    @Override
                    public ZoneListResult call(String s) {
                        return new FlowZoneListApi().fetchList(zoneType, zoneId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ZoneListResult>() {
                    @Override
                    public void call(ZoneListResult result) {
                        // A null result, a status other than 1 or an empty list clears the view
                        // with two nulls.
                        if (result == null || result.status != 1 || result.zoneList.size() <= 0) {
                            view.showItems(null, null);
                            return;
                        }

                        ArrayList<FlowZoneBean> dataList = new ArrayList<FlowZoneBean>(maxCount + 1);
                        int indexCount = Math.min(result.zoneList.size(), maxCount);
                        dataList.addAll(result.zoneList.subList(0, indexCount));

                        // The insertion index is random in 0..indexCount: with 6 results, 4 are
                        // kept and the moment lands at index 0 to 4, giving 5 items.
                        if (zoneBean != null) {
                            // 当前动态随机插入到推荐列表中。
                            dataList.add((int) (Math.random() * (indexCount + 1)), zoneBean);
                        }
                        // The current moment, or null, is passed alongside the list.
                        view.showItems(dataList, zoneBean);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showItems(null, null);
                    }
                });
    }

    @Override
    public void complete() {
        SubscriptionUtils.unsubscribe(subscription);
    }
}

/*
 * Opens short-video and live screens through FanxingLiveListRouter, ShortVideoIntent or the
 * Fanxing module. Every method takes its host from FragmentLauncher.getCurrentFragment() at the
 * moment it runs. Most methods are a single synchronous router call. jumpToStarRoom instead waits
 * for the module instance to arrive, then starts the component and discards the result.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.livelist.FanxingLiveListRouter;
import com.zaltatro.fanxing.main.entity.CityChangeEvent;
import com.zaltatro.fanxing.util.ShortVideoIntent;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ListNavigatorImpl implements ListNavigator {

    public void openShortVideoList() {

        // The three openShortVideoCategory calls differ only in the category code, 2, 3 or 1; only
        // code 1 passes a city event.
        FanxingLiveListRouter.openShortVideoCategory(FragmentLauncher.getCurrentFragment(),
                2, null);
    }

    public void openMoreList() {
        FanxingLiveListRouter
                .openShortVideoCategory(FragmentLauncher.getCurrentFragment(),
                        3, null);
    }

    @Override
    public void openLiveListByCity(CityChangeEvent changeEvent) {
        FanxingLiveListRouter.openShortVideoCategory(FragmentLauncher.getCurrentFragment(),
                1, changeEvent);
    }

    @Override
    public void openCityPicker() {
        FanxingLiveListRouter.openSameCityDefault(FragmentLauncher.getCurrentFragment());
    }

    public void openLiveListWith(Bundle bundle) {
        FanxingLiveListRouter.openShortVideoPlayer(FragmentLauncher.getCurrentFragment(), bundle);
    }

    public void openLiveTab() {
        ShortVideoIntent.openShortVideo(FragmentLauncher.getCurrentFragment().getActivity());
    }

    @Override
    public void jumpToStarRoom() {
        // A new Intent carries no extras, so info.getExtras() passes null as the component's
        // extras.
        final Intent info = new Intent();
        FanxingModule
                .getInstanceAsynchronous()
                .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {

                    @Override
                    public Observable<?> call(
                            IFanxingTargetWrapperManager fanxingTargetWrapperManager) {
                        return fanxingTargetWrapperManager
                                .getFanxingTargetWrapper()
                                .startFanxingComponentAsObservable(
                                        "跳转繁星模块",
                                        FragmentLauncher.getCurrentFragment().getActivity(),
                                        info.getExtras(), 0);
                    }
                })
                .subscribe(new Action1<Object>() {

                    // Success is ignored and errors go to SimpleErrorAction1. The returned
                    // subscription is not kept, so nothing here can cancel it.
                    @Override
                    public void call(Object result) {
                    }
                }, new SimpleErrorAction1());
    }

    @Override
    public void openTopic(String topicId) {
        Bundle bd = new Bundle();
        // The topic id is passed in the bundle under the key videoTopicId.
        bd.putString("videoTopicId", topicId);
        FanxingLiveListRouter
                .openShortVideoTopicPage(FragmentLauncher.getCurrentFragment(), bd);
    }

}

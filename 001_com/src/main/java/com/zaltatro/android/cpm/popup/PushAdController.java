/*
 * Decides whether and when to show a push ad popup on the navigation page, limited by a per-day
 * display count. The constructor reads today's shown count from a file cache and the daily maximum
 * from config. loadAd fetches the ad on an io thread and preloads its banner. showAd checks
 * visibility and the cap off the main thread, fetches through the same requestAd, then builds the
 * AdPopup on the main thread and shows it once the banner loads. The two static flags are set from
 * outside and shared by all instances, and requestAd keeps the first server result so both paths
 * reuse it.
 */
package com.zaltatro.android.cpm.popup;

import android.text.TextUtils;

import com.zaltatro.android.app.ListenSlideFragment;
import com.zaltatro.fanxing.navigation.NavigationFragment;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.cpm.AdNavigator;
import com.zaltatro.android.cpm.AdPopup;
import com.zaltatro.android.cpm.model.FXCommonCPMModel;
import com.zaltatro.android.cpm.protocol.FXCommonCPMProtocol;
import com.zaltatro.android.cpm.view.AdHostView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 推送弹窗的控制类
 */
public class PushAdController {
    /**
     * Static gate set through setCanShow; onLoadSuccess only shows the popup while it is true, so
     * a banner that finishes loading after it turns false is not displayed.
     */
    private static boolean canShow;
    /**
     * Static flag set through setMainPageVisible; showAd's filter clears it when the current
     * fragment is not a NavigationFragment or a popup was already shown, so it must be set true
     * again before a later showAd can pass.
     */
    private static boolean mainPageVisible;
    private final String tag = this.getClass().getSimpleName();
    private AdPopup popup;
    private RequestManager subscriptions;

    /**
     * The key embeds today's date so the count starts over on a new day; it is computed once per
     * controller, so an instance kept past midnight keeps using the earlier day's key.
     */
    private final String shownTimesKey = "key_fx_shown_times_today" + DateFormatUtils.getTodayDate();
    private CacheManager cache;
    /**
     * Popups shown today, read from the cache in the constructor and incremented and written back
     * in onLoadSuccess.
     */
    private int shownTimes;
    /**
     * Daily cap from config; requestAd and showAd both compare shownTimes with it, so a cap of 0
     * blocks every request and show.
     */
    private int maxTimes;
    private AdHostView pageView;
    private NavigationFragment navFragment;
    /**
     * First server result; once set, loadAd returns early and requestAd returns it without another
     * request.
     */
    private FXCommonCPMProtocol.FXCommonPushADRequestResult requestResult;

    /**
     * Set after a successful show, after which showAd's filter drops every further call on this
     * instance.
     */
    private boolean hasShown;

    public PushAdController(AdHostView hostView) {
        this.pageView = hostView;
        // The reference is read at once and the fragment stored directly; each later use checks
        // isAlive first.
        navFragment = (NavigationFragment) new WeakReference<>(hostView.getHostFragment()).get();
        // Opens the on-disk cache in the fx_cpm folder of the app's files directory, where the
        // daily count is persisted.
        cache = CacheManager.get(
                new File(KGCommonApplication.getContext().getFilesDir(), "fx_cpm"),
                1000000, 5
        );
        String shownTimesVal = cache.getAsString(shownTimesKey);
        try {
            // No stored value means nothing shown today yet; text that is not a number also falls
            // back to 0 through the catch below.
            shownTimes = shownTimesVal == null ? 0 : Integer.valueOf(shownTimesVal);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            shownTimes = 0;
        }
        maxTimes = ConfigManager2.getInstance()
                .getInt(AppConfigKeys.LISTEN_ADMODULE_ALLOW_EVERYDAY_WINDOW_POP_TIMES);

        subscriptions = RequestManager.create();
    }

    /**
     * Preloads the banner: with a result already cached it does nothing; otherwise requestAd runs
     * on an io thread, and if the first item has a banner URL the banner is loaded on the main
     * thread. When there is no usable ad the map emits null, and the subscriber then only creates
     * the popup.
     */
    public void loadAd() {
        if(requestResult != null) {
            return;
        }
        // The single dummy item only triggers the chain; its value is never used.
        Subscription subscription =//入参都不需要，直接起一个线程开始做io操作 ,请求,并返回数据
                Observable.just((Object) Observable.empty())
                .observeOn(Schedulers.io())//请求处理放在子线程
                .map(new Func1<Object, FXCommonCPMModel>() {
                    @Override
                    public FXCommonCPMModel call(Object result) {
                       requestAd();//请求服务端返回结果
                        if(requestResult != null
                                && requestResult.status == 1
                                && requestResult.data != null
                                && requestResult.data.size() > 0) {
                            FXCommonCPMModel model = requestResult.data.get(0);//拿到数据
                            if (!TextUtils.isEmpty(model.getBanner_url())) {
                                return model;//将完整的数据返回到下一个函数回调
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//主线程操作
                .subscribe(new Action1<FXCommonCPMModel>() {
                    @Override
                    public void call(FXCommonCPMModel model) {
                        // The popup is created only while the navigation fragment is alive, and
                        // showAd reuses this same instance.
                        if (popup == null && navFragment != null && navFragment.isAlive()) {
                            popup = new AdPopup(navFragment.getContext());
                        }
                        if (model != null && popup != null) {
                            popup.loadBanner(model.getBanner_url());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Synchronized so that when loadAd and showAd both reach here on io threads, the second caller
     * finds requestResult already set and returns it. Returns null when nothing is cached and the
     * cap is reached.
     */
    private synchronized FXCommonCPMProtocol.FXCommonPushADRequestResult requestAd() {
        if (requestResult == null
                && shownTimes <  maxTimes) {
            requestResult = new FXCommonCPMProtocol().request();
        }
        return requestResult;
    }

    public void showAd() {
        // Emits today's count for the filter to compare with maxTimes; subscribeOn puts the filter
        // and the request on an io thread.
        Subscription subscription = Observable.just(shownTimes)//发射初始化条件 (判断界面现实,弹窗显示次数)
                .subscribeOn(Schedulers.io())//初始化条件处理放在子线程
                .filter(new Func1<Object, Boolean>() {//初始条件处理后的响应 判断是否可以显示弹窗
                    @Override
                    public Boolean call(Object o) {
                        boolean visible = false;

                        // Passes only when the flag is set, the current fragment of the main
                        // container is a NavigationFragment, nothing was shown yet and the count
                        // is under the cap. Example: all conditions true, count 2 and cap 3 gives
                        // 2 < 3, so it passes; with count 3 the item is dropped.
                        if (!mainPageVisible ||
                                !(pageView.getHostFragment().getMainFragmentContainer().getCurrentFragment() instanceof
                                        NavigationFragment)) {
                            mainPageVisible = false;
                        } else {
                            if (hasShown) {
                                mainPageVisible = false;
                            }else {
                                visible = true;
                                if (DebugLog.isDebug) DebugLog.d("fxcwt 界面可见");
                            }
                        }
                        return visible && (Integer) o < maxTimes && !hasShown;
                    }
                })
                .map(new Func1() {
                    @Override
                    public FXCommonCPMProtocol.FXCommonPushADRequestResult call(Object o) {
                        // Returns the cached result or makes the request; a null here, when the
                        // cap is reached, is ignored by the subscriber's null check.
                        return requestAd();
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FXCommonCPMProtocol.FXCommonPushADRequestResult>() {
                    @Override
                    public void call(FXCommonCPMProtocol.FXCommonPushADRequestResult result) {

                        if(result != null
                                && result.status == 1
                                && result.data != null
                                && result.data.size() > 0) {
                            final FXCommonCPMModel model = result.data.get(0);
                            if (DebugLog.isDebug) DebugLog.e(tag, "开始");
                            // Title, text, button and banner URL must all be non-empty, or nothing
                            // is shown and no count is spent.
                            if(TextUtils.isEmpty(model.getTitle())
                                    || TextUtils.isEmpty(model.getText())
                                    ||  TextUtils.isEmpty(model.getButton())
                                    || TextUtils.isEmpty(model.getBanner_url())) {
                                return;
                            }
                            // A non-numeric jump type throws here, and the exception is passed to
                            // the error action below, which only prints it.
                            int jumpType = Integer.valueOf(model.getJump_type());
                            // Jump type 3 is skipped while ListenSlideFragment.isHideTrafficMonth
                            // is true; the log message says that target cannot be opened without a
                            // SIM card.
                            if (jumpType == 3 && ListenSlideFragment.isHideTrafficMonth) {
                                if (DebugLog.isDebug) {
                                    DebugLog.e(tag, "当前弹窗是跳转到流量包月但是不可以跳转因为没有插卡");
                                }
                                return;
                            }
                            if(navFragment != null && navFragment.isAlive()) {
                                if (popup == null) {
                                    popup = new AdPopup(navFragment.getContext());
                                }

                                // The model is set and the view initialised before the banner load
                                // starts, because the load's success callback is what shows the
                                // popup.
                                popup.setModel(model);
                                popup.initView();

                                popup.setListener(new AdPopup.AdPopupListener() {
                                    @Override
                                    public void onButtonClick() {
                                        if (navFragment != null && navFragment.isAlive()) {
                                            // Opens the target described by the model, then closes
                                            // the popup.
                                            AdNavigator.jump(navFragment, model);
                                        }
                                        if(popup.isShowing()) {
                                            popup.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onLoadSuccess() {
                                        if (navFragment != null && navFragment.isAlive()) {
                                            // Shows only if canShow is still true when the banner
                                            // arrives and the popup is not already up; the count
                                            // is then saved and hasShown set.
                                            if (canShow && !popup.isShowing()) {
                                                popup.show();
                                                // Pre-increment stores the new count, e.g. 2 becomes
                                                // 3 and "3" is written under today's key.
                                                cache.put(shownTimesKey, String.valueOf(++shownTimes));
                                                hasShown = true;
                                            }
                                        } else {
                                            if (DebugLog.isDebug) {
                                                String msg = navFragment == null ? "null" : (navFragment.isAlive() + "");
                                                DebugLog.e(tag, "这里返回了2" + msg);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed() {

                                    }
                                });
                                // Starting the load ends in onLoadSuccess or onLoadFailed; a
                                // failure does nothing, so the count is unchanged.
                                popup.loadBanner(model.getBanner_url());
                            } else {
                                if (DebugLog.isDebug) {
                                    String msg = navFragment == null ? "null" : (navFragment.isAlive() + "");
                                    DebugLog.e(tag, "这里返回了1" + msg);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        subscriptions.add(subscription);
    }

    public static void setCanShow(boolean canShow) {
        PushAdController.canShow = canShow;
    }

    public static void setMainPageVisible(boolean mainPageVisible) {
        PushAdController.mainPageVisible = mainPageVisible;
    }

    /**
     * Clears, through RequestManager, the subscriptions that loadAd and showAd collected.
     */
    public void unsubscribe() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }



}

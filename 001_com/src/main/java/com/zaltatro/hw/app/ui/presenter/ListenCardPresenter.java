/*
 * Requests a listen card from the server and shows the result in a dialog, keeping the user's
 * today status in a file cache. The constructor reads that status once for the logged-in user.
 * requestListenCard checks the fragment, network and login, runs the protocol fetch on an io
 * thread and handles the result on the main thread. A good response shows a ListenCardDialog with
 * the earlier status, then stores the new status in the cache, in UserVipHelper and as a
 * ViperScore event. The progress dialog, result dialog and running subscription are shared fields,
 * so a new request cancels the earlier one first.
 */
package com.zaltatro.hw.app.ui.presenter;

import android.content.Intent;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.hw.app.ui.dialog.ListenCardDialog;
import com.zaltatro.hw.app.ui.model.ViperScore;
import com.zaltatro.hw.biz.protocol.ViperListenCardProtocol;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 听歌卡片
 */

public class ListenCardPresenter {
    /**
     * Lazily created shared instance; the fragment is given with each request, not here.
     */
    private static volatile ListenCardPresenter instance;
    /**
     * Replaced on every requestListenCard call and read again when the result arrives, by which
     * time the fragment may be gone.
     */
    private WeakReference<AbsFrameworkFragment> fragmentRef;
    /**
     * Current request; unsubscribed before a new one starts and inside dismissDialog.
     */
    private Subscription subscription;
    private KGProgressDialog progressDialog;
    private ListenCardDialog dialog;
    /**
     * File-backed cache in the app files dir with keys built from the user id; the size and count
     * arguments go to CacheManager.open as given.
     */
    private CacheManager cache;
    /**
     * Loaded from the cache when the instance is built, 0 when missing or not a number; each
     * successful response sets it to 1 or 0.
     */
    private int todayStatus;


    /**
     * Double-checked lazy creation; the constructor reads the cache, so the status is loaded for
     * whichever user is logged in at first use.
     */
    public static ListenCardPresenter getInstance() {
        if (instance == null) {
            synchronized (ListenCardPresenter.class) {
                if (instance == null) {
                    instance = new ListenCardPresenter();
                }
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("ViperListenCardPresenter", "getInstance");
        }
        return instance;
    }

    private ListenCardPresenter() {
        cache = CacheManager.open(new File(KGCommonApplication.getContext().getFilesDir(), "viperListenCardTodayStatus"),
                1000000L, 5);
        //获取听卡片的今日状态
        String string = cache.getString(DisplayUtils.buildKey(new Object[]{UserVipHelper.getLoginUserId(), "viper_listen_card_today_status"}));
        // A cached "1" gives 1, null gives 0, and a non-numeric string is logged and gives 0.
        try {
            todayStatus = string == null ? 0 : Integer.valueOf(string);
        } catch (NumberFormatException e) {
            DebugLog.logError(e);
            todayStatus = 0;
        }

        if (DebugLog.isEnabled()) {
            DebugLog.log("ViperListenCardPresenter", "listenCardTodayStatus:" + todayStatus);
        }
    }

    /**
     * source only reaches the dialog. Checks run in the order fragment, network, login: with no
     * network the user gets a toast, a logged-out user is sent to the login activity, and neither
     * case makes a request.
     */
    public void requestListenCard(AbsFrameworkFragment fragment, String source) {
        this.fragmentRef = new WeakReference<>(fragment);
        if (fragmentRef.get() == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperListenCardPresenter", "这里返回了 wrFragment.get() == null");
            }
            return;
        }
        //假如没网络
        if (!DisplayUtils.isNetworkConnected(KGApplication.getContext())) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperListenCardPresenter", "没有网络");
            }
            ToastUtils.showToast(KGApplication.getContext(), fragmentRef.get().getString(com.zaltatro.viper.R.string.no_network));
            return;
        }

        //没有登录
        if (!UserVipHelper.hasLoginUser()) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperListenCardPresenter", "没有登录");
            }
            //登录页面
            Intent intent = new Intent(fragmentRef.get().getActivity(), KgUserFirstLoginActivity.class);
            fragmentRef.get().startActivity(intent);
            return;
        }

        // Cancels any request still running so two results cannot both open dialogs.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        //显示加载框
        showProgressDialog();
        // just(null) only starts the chain; the fetch runs in map on an io thread, and the raw
        // Func1 and Action1 types need the casts in each call method.
        subscription = Observable
                .just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return requestCard(o);
                    }

                    public ViperListenCardProtocol.ViperListenCardRequestResult requestCard(Object o) {
                        return new ViperListenCardProtocol().fetch();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {

                    @Override
                    public void call(Object o) {
                        onResult((ViperListenCardProtocol.ViperListenCardRequestResult) o);
                    }

                    public void onResult(ViperListenCardProtocol.ViperListenCardRequestResult result) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("ViperListenCardPresenter", "subscribe.call");
                        }

                        // Success needs status 1 and non-null data; anything else closes both
                        // dialogs and shows the same retry toast as an error.
                        if (result != null && result.status == 1 && result.data != null) {
                            // Closed before the fragment check, so the progress dialog does not
                            // stay up when the fragment is gone.
                            dismissProgressDialog();
                            if (fragmentRef.get() == null) {
                                if (DebugLog.isEnabled()) {
                                    DebugLog.log("ViperListenCardPresenter", "这里返回了1 wrFragment.get() == null");
                                }
                                return;
                            }

                            //关闭弹窗
                            dismissDialog();

                            // The dialog receives the status from before this response, and the
                            // new status is stored after. For example, a previous 0 with
                            // isOk true shows 0, then saves 1.
                            dialog = new ListenCardDialog(fragmentRef.get().getContext(), source, result.data, todayStatus);
                            if (dialog != null && !dialog.isShowing()) {
                                //显示弹窗
                                dialog.show();
                            }

                            if (DebugLog.isEnabled()) {
                                DebugLog.log("ViperListenCardPresenter", "isGetListenCard:" + result.data.isOk);
                            }
                            //标记今日是否已领取听卡片
                            if (result.data.isOk) {
                                todayStatus = 1;
                            } else {
                                todayStatus = 0;
                            }

                            //保存听卡片的今日状态
                            cache.put(DisplayUtils.buildKey(new Object[]{UserVipHelper.getLoginUserId(), "viper_listen_card_today_status"}), Integer.valueOf(todayStatus));
                            // For example, isOk true stores 1 in the cache for the next start,
                            // sets it on UserVipHelper and posts it on EventBus.
                            UserVipHelper.setListenCardTodayStatus(todayStatus);
                            EventBus.getDefault().post(new ViperScore(todayStatus));
                        } else {
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("ViperListenCardPresenter", "data fail");
                            }
                            dismissProgressDialog();
                            // dismissDialog also unsubscribes the current subscription.
                            dismissDialog();
                            ToastUtils.showToast(KGApplication.getContext(), "状态异常，请稍后重试");
                        }
                    }
                }, new Action1() {

                            @Override
                            public void call(Object o) {
                                onError((Throwable) o);
                            }

                            public void onError(Throwable e) {
                                e.printStackTrace();
                                if (DebugLog.isEnabled()) {
                                    DebugLog.log("ViperListenCardPresenter", "showDialog.err:" + e.getMessage());
                                }
                                // Errors close both dialogs and show the same toast as a bad
                                // response; todayStatus is left as it was.
                                dismissProgressDialog();
                                dismissDialog();
                                ToastUtils.showToast(KGApplication.getContext(), "状态异常，请稍后重试");
                            }

                        });
    }

    /**
     * Closes the result dialog if it is showing, drops the reference and cancels the current
     * subscription.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void showProgressDialog() {
        // Without a fragment there is no Context, so no progress dialog appears.
        if (fragmentRef.get() == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperListenCardPresenter", "showProgressDialog is null");
            }
            return;
        }
        // The progress dialog is created with the context available at that time, and reused
        // only while it is still showing.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new KGProgressDialog(fragmentRef.get().getContext());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setLoadingText(fragmentRef.get().getContext().getString(com.zaltatro.viper.R.string.loading_tips_primary));
        }
        // A reused dialog that is already showing is not shown a second time.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The object is kept; showProgressDialog makes a new one next time because this one is no
     * longer showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

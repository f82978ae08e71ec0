/*
 * Holds per-page state for a web page and refreshes the shared member info and remaining count
 * around it. The constructor decides from the URL whether this is the member page, and only then
 * reads whether cached member info is empty and sets unicomFree. updateVipData refreshes
 * synchronously under VipInfoManager's rate limits. loadVipInfo does a similar refresh once on a
 * new thread, then on the main thread runs a JavaScript call in the given WebView. destroy stops
 * pending work. As a VipCacheData, each new instance also starts loading the cached bridge values
 * in the background.
 */
package com.zaltatro.android.useraccount.vippage;

import android.text.TextUtils;

import com.zaltatro.android.useraccount.UserVipManager;
import com.zaltatro.android.useraccount.webbridge.VipTypeHelper;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 会员中心界面相关数据
 */
public class VipWebPageData extends VipCacheData {
    /**
     * 页面是否已经销毁
     */
    private boolean destroyed;
    /**
     * 更新完成后是否刷新会员类型
     */
    private boolean needRefresh;
    /**
     * 加载是否完成
     */
    private boolean loadFinished = false;
    /**
     * 是否是会员中心页面
     */
    private boolean vipEnabled;
    /**
     * 本地没有缓存的会员信息
     */
    private boolean vipInfoEmpty;
    /**
     * 联通免流用户
     */
    private boolean unicomFree;
    /**
     * 是否允许加载会员信息
     */
    private boolean enabled = true;
    /**
     * Subscriptions from loadVipInfo, cancelled together in destroy.
     */
    private ArrayList<Subscription> subscriptions;
    /**
     * Makes loadVipInfo start its work at most once per instance.
     */
    private boolean subscribed;

    /**
     * @param url 页面地址
     */
    VipWebPageData(String url) {
        // On other pages vipInfoEmpty and unicomFree stay false, so isVipInfoReady returns true
        // there.
        vipEnabled = isVipPageUrl(url);
        if (vipEnabled) {
            vipInfoEmpty = TextUtils.isEmpty(CommonSettingPrefs.getInstance().getString("vip_info_json", ""));
            // unicomFree needs all three: UnicomProxyHelper reports the user, the proxy tip is 0
            // and the stored flag is 0.
            unicomFree = UnicomProxyHelper.isUnicomUser() && UserVipHelper.getProxyTip() == 0 && CommonSettingPrefs.getInstance().getUnicomFlag() == 0;
        }
        subscriptions = new ArrayList<>();
    }

    void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param url 原生webview load的url
     * @return 是否是vip页面 url
     */
    private boolean isVipPageUrl(String url) {
        // Needs a non-empty URL containing the fixed member page address, plus the page switch in
        // VipTypeHelper.
        return !TextUtils.isEmpty(url) && url.contains("http://m.musicapp.example/vip/v2/vippage.html") && VipTypeHelper.isVipPageEnabled();
    }

    /**
     * 更新vip相关信息
     */
    void updateVipData(boolean manulRefresh) {
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        // True only for pages other than the member page while loading is enabled; those pages
        // refresh more eagerly.
        boolean refreshChannel = enabled && !isVipPage();
        // 手动刷新时直接更新，否则只在需要且未被其他页面更新时更新
        if (!manulRefresh && (!vipInfoEmpty && !refreshChannel || !VipInfoManager.getInstance().canUpdate("vip_info"))) {
            if (DebugLog.isDebug) {
                DebugLog.e("xtc_VipInfoMgr_lock", "updateVipData 不需要更新会员信息");
            }
        } else {
            NetTaskInfo task = UserVipManager.getVipInfo(true);
            // 重置状态
            VipInfoManager.getInstance().resetLock("vip_info", task != null && "200".equals(task.getDetail()));
        }
        int remainCount = VipTypeHelper.getRemainCount();
        // Only counts from 1 to 4 trigger this. A manual refresh skips the lock; otherwise the
        // user must be unicomFree or the page non-member, and the lock must allow it. Success is a
        // response status of 1.
        if (remainCount > 0 && remainCount < 5
                && (manulRefresh || (unicomFree || refreshChannel) && VipInfoManager.getInstance().canUpdate("remain"))) {
            MusicFeesResponse remain = new BuyRequester().requestRemain();
            VipInfoManager.getInstance().resetLock("remain", remain != null && remain.getStatus() == 1);
        }

        if (needRefresh) {
            VipTypeHelper.refresh();
        }
        // On the member page without a manual refresh, loadFinished is left to loadVipInfo.
        if (manulRefresh || refreshChannel) {
            loadFinished = true;
        }
    }

    boolean isLoadFinished() {
        return loadFinished;
    }

    boolean isVipPage() {
        return vipEnabled;
    }

    /**
     * @return true：本地已经有vip info信息，且没有联通免流
     */
    boolean isVipInfoReady() {
        return !vipInfoEmpty && !unicomFree;
    }


    /**
     * 加载开通会员
     *
     * @param pageView 会员中心页面
     */
    public void loadVipInfo(final WebView pageView) {
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        if (!enabled) {
            return;
        }
        // subscribed is set before the work starts, so repeat calls, even after a failure, never
        // start it again.
        if (!subscribed && vipEnabled) {
            subscribed = true;
            // just emits one empty string whose value is unused; it only starts the chain, which
            // observeOn moves to a new thread.
            Subscription subscribe = rx.Observable.just("")
                    .observeOn(Schedulers.newThread())
                    .map(new Func1() {
                        @Override
                        public Object call(Object object) {
                            return fetchVipState((String) object);
                        }

                        public String fetchVipState(String url) {
                            // When the lock refuses, another caller fetched within 3 seconds or is
                            // fetching now; canUpdate may block until that one ends.
                            if (!vipInfoEmpty && VipInfoManager.getInstance().canUpdate("vip_info")) {
                                NetTaskInfo vipInfo = UserVipManager.getVipInfo(true);
                                boolean refreshSuccess = vipInfo != null && "200".equals(vipInfo.getDetail());
                                VipInfoManager.getInstance().resetLock("vip_info", refreshSuccess);
                            } else {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("xtc_VipInfoMgr_lock", "startUpdate  不需要更新会员信息");
                                }
                            }
                            int remainCount = VipTypeHelper.getRemainCount();
                            // Here the remain refresh depends only on the count range and
                            // unicomFree, with no manual or page checks.
                            if (remainCount > 0 && remainCount < 5 && !unicomFree) {
                                if (VipInfoManager.getInstance().canUpdate("remain")) {
                                    MusicFeesResponse remain = new BuyRequester().requestRemain();
                                    boolean refreshSuccess = remain != null && remain.getStatus() == 1;
                                    VipInfoManager.getInstance().resetLock("remain", refreshSuccess);
                                }
                            }
                            // Set on the worker thread before the script is built, so
                            // isLoadFinished can report true before the page receives the script.
                            loadFinished = true;
                            String script = "";
                            // An empty script makes loadScript do nothing.
                            if (vipInfoEmpty && unicomFree) {
                                return script;
                            }
                            StringBuilder builder = new StringBuilder();
                            builder.append("javascript:").append("KgWebMobileCall.");
                            // The script calls getUserVipInfo with {"status":1}, the cached string
                            // from getStatusJson(false).
                            builder.append("getUserVipInfo(").append(getStatusJson(false)).append(")");
                            script = builder.toString();
                            return script;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object object) {
                            loadScript((String) object);
                        }

                        public void loadScript(String script) {
                            // Runs on the main thread; the destroyed check drops a result that
                            // arrives after destroy.
                            if (!destroyed && pageView != null && !TextUtils.isEmpty(script)) {
                                pageView.loadUrl(script);
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object throwable) {
                            onError((Throwable) throwable);
                        }

                        // Errors are dropped and no script runs; supplying a handler keeps RxJava
                        // from rethrowing them as an unhandled error.
                        public void onError(Throwable throwable) {
                        }
                    });
            subscriptions.add(subscribe);
        }
    }

    /**
     * 界面销毁
     */
    public void destroy() {
        // Set first, so a result already queued for the main thread is ignored even if
        // unsubscribing comes too late.
        destroyed = true;
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }
}

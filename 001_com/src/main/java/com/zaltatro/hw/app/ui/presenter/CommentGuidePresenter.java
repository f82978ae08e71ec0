/*
 * Decides whether to show a rating-guide dialog, then handles the user's answer. showIfEligible
 * runs a chain of early-return checks and builds the dialog only when every check passes. The
 * checks are: the fragment is still alive, the configured maximum is at least one, a stored model
 * has count left, the stored login streak is at least three, the user is a valid VIP, and
 * listening time is high enough. The dialog's listener changes that one model and saves it back
 * through ViperCommentGuideUtils. Showing the guide resets counters and uses one from the count, a
 * like sets the count to zero and opens a market, and an unlike opens feedback.
 */
package com.zaltatro.hw.app.ui.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.ui.dialog.ViperCommentGuideDialog;
import com.zaltatro.hw.app.ui.model.ViperCommentGuideModel;
import com.zaltatro.hw.app.ui.model.ViperListenDurationModel;
import com.zaltatro.hw.app.util.MarketUtils;
import com.zaltatro.hw.app.util.ViperCommentGuideUtils;
import com.zaltatro.hw.biz.protocol.ViperListenDurationProtocol;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 好评引导弹窗
 */

public class CommentGuidePresenter {
    /**
     * Shared instance, created lazily under the class lock; volatile so a fully built instance is
     * visible to threads that pass the unlocked null check.
     */
    private static volatile CommentGuidePresenter instance;
    /**
     * Weak reference to the host fragment; each method that needs a Context checks it for null
     * first, because the fragment may be collected between calls.
     */
    private WeakReference<AbsFrameworkFragment> fragmentRef;

    /**
     * The fragment passed on the first call is stored. Later calls return the same instance and
     * store their argument only if the stored fragment has been collected. The fragment is held
     * weakly, so the presenter does not keep it alive.
     */
    public static CommentGuidePresenter getInstance(AbsFrameworkFragment fragment) {
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner check stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (CommentGuidePresenter.class) {
                if (instance == null) {
                    instance = new CommentGuidePresenter(fragment);
                }
            }
        }
        // Only a cleared reference is replaced, so a newer fragment does not take over while the
        // first one is still reachable.
        if (instance.fragmentRef.get() == null) {
            instance.fragmentRef = new WeakReference<>(fragment);
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("ViperCommentGuidePresenter", "getInstance");
        }
        return instance;
    }

    private CommentGuidePresenter(AbsFrameworkFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * 展示评论引导
     */
    public void showIfEligible() {
        // Returns silently when the fragment is gone, since the dialog needs its Context.
        if (fragmentRef.get() == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperCommentGuidePresenter", "这里返回了 wrFragment.get() == null");
            }
            return;
        }

        //最多弹窗次数小于1，即不需要弹窗
        if (ViperCommentGuideUtils.getMaxCount() < 1) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperCommentGuidePresenter", "最多弹窗次数小于1，即不需要弹窗");
            }
            return;
        }

        // Stored model with remaining count, login streak, listen duration and timestamps; the
        // listener below captures it and changes it in place before saving.
        ViperCommentGuideModel model = ViperCommentGuideUtils.getModel();

        if (model == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperCommentGuidePresenter", "获取不到保存的信息");
            }
            return;
        }
        //弹出次数已经达到最大弹窗次数时，不再弹窗
        if (model.getMaxCount() < 1) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperCommentGuidePresenter", "弹出次数已经达到最大弹窗次数");
            }
            return;
        }

        //保存的连续登录天数
        int seriesLoginDay = model.getSeriesLoginDay();
        // A streak of 2 returns here and 3 or more goes on; onGuideShown sets the streak back to
        // 0, so each display needs a new streak.
        if (seriesLoginDay < 3) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperCommentGuidePresenter", "没有连续登陆过三天");
            }
            return;
        }


        //不是会员
        if (!UserVipHelper.isVipValid()) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperCommentGuidePresenter", "不是会员");
            }
            return;
        }


        //听歌时长
        long durationSave = model.getListenDuration();
        // A stored duration of 800 or more is used as is; below that a fresh value is fetched.
        // Stored 500 with a fetched 900 passes and 900 is kept; stored 500 with a null response
        // stays 500 and returns.
        if (durationSave < 800) {
            long duration = durationSave;
            //保存的时长不足时，通过接口获取听歌时长
            ViperListenDurationModel durationModel = ViperListenDurationProtocol.fetchListenDuration();
            if (durationModel != null) {
                duration = durationModel.getDuration();
            }
            //用户累计的听歌总时长未达到800min以上
            if (duration < 800) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("ViperCommentGuidePresenter", "用户累计的听歌总时长没达到800min以上");
                }
                return;
            }
            durationSave = duration;
        }


        // Copied into a final local so the anonymous listener can capture it; onGuideShown saves
        // it as the model's duration.
        final long finalDurationSave = durationSave;
        ViperCommentGuideDialog viperCommentGuideDialog =
                new ViperCommentGuideDialog(fragmentRef.get().getContext());
        // Each callback reads or writes the same model instance captured above, and each change is
        // saved right away.
        viperCommentGuideDialog.setCommentGuideListener(new ViperCommentGuideDialog.CommentGuideListener() {
            @Override
            public void onLikeSelected() {
                //永不弹出
                model.setMaxCount(0);
                if (DebugLog.isEnabled()) {
                    DebugLog.log("ViperCommentGuidePresenter", "model:" + model.toString());
                }
                // With a saved count of zero, the model.getMaxCount() check returns early on every
                // later call, so the guide is not shown again.
                ViperCommentGuideUtils.saveModel(model);
                // The save comes first, so the zero count is kept even when jumpToMarket returns
                // early for a missing fragment.
                jumpToMarket();
            }

            @Override
            public void onUnlikeSelected() {
                // Unlike does not touch the model, so the count changes only through onGuideShown.
                openFeedback();
            }

            @Override
            public void onGuideShown() {
                //时间重置
                long currentTimeMillis = DisplayUtils.currentTimeMillis();
                // Both timestamps get the same current time from DisplayUtils.
                model.setCreateTime(currentTimeMillis);
                model.setLastUpdateTime(currentTimeMillis);
                //连续登陆天数重置为0(确保3个后才会再次弹出)
                model.setSeriesLoginDay(0);
                //听歌时长重置
                model.setListenDuration(finalDurationSave);
                //最多弹出次数-1
                model.setMaxCount(model.getMaxCount() - 1);

                if (DebugLog.isEnabled()) {
                    DebugLog.log("ViperCommentGuidePresenter", "model:" + model.toString());
                }
                // Saved so the reset streak and the lower count survive a restart; for example, a
                // remaining count of 2 is saved as 1, and once it reaches 0 the model check ends
                // all further displays.
                ViperCommentGuideUtils.saveModel(model);
            }
        });

        // Nothing is written to the model until one of the listener callbacks runs.
        viperCommentGuideDialog.show();
    }

    /**
     * 跳转客户端应用市场
     */
    private void jumpToMarket() {
        // The fragment supplies every Context used below, so nothing runs without it.
        if (fragmentRef.get() == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperCommentGuidePresenter", "toMarket 这里返回了 wrFragment.get() == null ");
            }
            return;
        }
        // Channel string from device info; only the part before the first '|' is used, as the
        // first-install channel number.
        String installToMarket = DeviceInfoUtils.getChannel(fragmentRef.get().getContext());
        // Parsed as a number below; an empty value or one not above 0 skips the last-version
        // lookup.
        String lastInstallToMarket = DisplayUtils.getLastVersionCode(fragmentRef.get().getContext());
        if (DebugLog.enabled)
            DebugLog.log("ViperCommentGuidePresenter", "toMarket 首次安装的版本号:" + installToMarket);
        if (DebugLog.enabled)
            DebugLog.log("ViperCommentGuidePresenter", "toMarket 上次次安装的版本号:" + lastInstallToMarket);
        String firstInstallChannel = null;
        String targetMarket = null;

        //首次安装的版本号
        String[] split = installToMarket.split("\\|");
        if (split != null && split.length > 0 && split[0] != null) {
            //首次安装的版本号
            firstInstallChannel = split[0];
        }

        // The last-version market has priority: it is mapped to a market package name and kept
        // only when that package is installed and the name is not "other".
        if (!TextUtils.isEmpty(lastInstallToMarket) && Integer.parseInt(lastInstallToMarket) > 0) {
            //上一次安装的版本号 的市场包名
            String marketPackageName = MarketUtils.getMarketPackageName(Integer.parseInt(lastInstallToMarket));
            if (DebugLog.enabled)
                DebugLog.log("ViperCommentGuidePresenter", "toMarket 上一次更新的市场包名:" + marketPackageName);
            ArrayList<String> userInstalledPackages = MarketUtils.getUserInstalledPackages(fragmentRef.get().getContext());
            // Either case clears the name, leaving targetMarket null so the first-install branch
            // can try next.
            if (TextUtils.equals(marketPackageName, "other") || !userInstalledPackages.contains(marketPackageName)) {
                marketPackageName = null;
            } else {
                if (DebugLog.enabled)
                    DebugLog.log("ViperCommentGuidePresenter", "toMarket 上一次更新的市场是否安装: yes");
            }
            targetMarket = marketPackageName;
        }
        //如果上一次的市场获取不到或未安装，则取首次安装的市场
        if (targetMarket == null && !TextUtils.isEmpty(firstInstallChannel) && Integer.parseInt(firstInstallChannel) > 0) {
            //首次安装的版本号 的市场包名
            String marketPackageName = MarketUtils.getMarketPackageName(Integer.parseInt(firstInstallChannel));
            if (DebugLog.enabled)
                DebugLog.log("ViperCommentGuidePresenter", "toMarket 首次安装的市场包名:" + marketPackageName);
            // Same installed-package and "other" test as above, applied to the first-install
            // channel.
            ArrayList<String> userInstalledPackages = MarketUtils.getUserInstalledPackages(fragmentRef.get().getContext());
            if (TextUtils.equals(marketPackageName, "other") || !userInstalledPackages.contains(marketPackageName)) {
                marketPackageName = null;
            } else {
                if (DebugLog.enabled)
                    DebugLog.log("ViperCommentGuidePresenter", "toMarket 首次安装的市场是否安装: yes");
            }
            targetMarket = marketPackageName;
        }

        // A resolved package opens that market app directly with this app's package name;
        // otherwise a general market detail page is opened.
        if (targetMarket != null) {
            if (DebugLog.enabled)
                DebugLog.log("ViperCommentGuidePresenter", "跳转的应用市场包名: " + targetMarket);
            MarketUtils.openMarketApp(fragmentRef.get().getContext(), fragmentRef.get().getContext().getPackageName(), targetMarket);
        } else {
            //跳转商店
            if (DebugLog.enabled)
                DebugLog.log("ViperCommentGuidePresenter", "使用系统方法跳转应用市场");
            MarketUtils.openMarketDetail(fragmentRef.get().getContext(), fragmentRef.get().getContext().getPackageName());
        }

    }

    /**
     * 跳转吐槽页面 反馈
     */
    private void openFeedback() {
        // The fragment provides both the Activity for the intent and the startActivity call.
        if (fragmentRef.get() == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperCommentGuidePresenter", "startFeedBackActivity 这里返回了 wrFragment.get() == null");
            }
            return;
        }
        Intent intent = new Intent(fragmentRef.get().getActivity(), FeedBackFragment.class);
        intent.putExtra("canSwipe", false);
        fragmentRef.get().startActivity(intent);
    }
}

/*
 * Decides whether a logged-in user must pass an identity check before commenting, and if so opens
 * the verification web page. loadCommentWeb checks its preconditions, skips a key whose run is
 * still in progress, and starts a LoadTask. The task queries verification on an io thread, unless
 * a pass was recorded within the last seven days. On the main thread it then dismisses any dialog,
 * opens CommentWebFragment for a returned URL and passes the URL, or null, to the callback.
 * callbacks holds strong references to pending callbacks, because each task keeps only a weak one.
 */
package com.zaltatro.android.app.common.comment.util;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.common.comment.request.CommentVerifyRequest;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.comment.CommentWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.deletate.ModuleAbsBaseFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 加载评论WEB
 *
 */
public class CommentWebLoader {

    /**
     * One verification run for a cmtCode/extra pair. finished marks completion or cancellation,
     * and loadCommentWeb checks it before allowing a new run for the same key.
     */
    private class LoadTask {

        /**
         * Also suppresses the delayed progress dialog once the result has arrived, since the
         * posted Runnable checks it first.
         */
        private boolean finished = false;
        private String cmtCode = null;
        private String extraKey = null;
        private Subscription subscription = null;

        public LoadTask(String cmtCode, String extra) {
            this.cmtCode = cmtCode;
            this.extraKey = extra;
        }

        /**
         * Invalid input ends the task at once with a null result. Otherwise the callback is stored
         * strongly in callbacks, because the async path below holds it only weakly.
         */
        public void start(final AbsFrameworkFragment fragment, final LoginCallback<String, Void> callback) {

            if (fragment == null || TextUtils.isEmpty(cmtCode) || callback == null) {
                finished = true;
                if (callback != null) {
                    callback.onResult(null);
                }
                return;
            }

            // With no view there is nothing to post the dialog on, so the task ends with null.
            View view = fragment.getView();
            if (view == null) {
                finished = true;
                callback.onResult(null);
                return;
            }
            callbacks.add(callback);
            final WeakReference<AbsFrameworkFragment> fragmentRef = new WeakReference<>(fragment);
            // The dialog only appears if the check is still running after 2000 ms; a quick result
            // sets finished first, so the dialog is never shown.
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!finished) {
                        AbsFrameworkFragment fg = fragmentRef.get();
                        if (fg != null) {
                            if (fg instanceof DelegateFragment) {
                                ((DelegateFragment) fg).showProgressDialog(true);
                            } else if (fg instanceof ModuleAbsBaseFragment) {
                                ((ModuleAbsBaseFragment) fg).showProgressDialog(true);
                            }
                        }
                    }
                }
            }, 2000);

            // The strong entry in callbacks keeps this callback alive until the result is
            // delivered or cancelAll clears the set.
            final WeakReference<LoginCallback<String, Void>> callbackRef = new WeakReference<>(callback);
            //启动请求线程
            subscription = Observable.just((Object) null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, String>() {
                        @Override
                        public String call(final Object o) {

                            //如果不重新审核的话，直接进入评论
                            long tick = SettingPreferences.getInstance().getUserIdentityUploadedUid(UserVipHelper.getLoginUserId());
                            // A pass recorded within 604800000 ms (7 × 24 × 3600 × 1000, seven
                            // days) skips the request and returns null, meaning there is no page
                            // to show. Example: a pass stored three days ago gives null with no
                            // network call; a stored value of 0 or less always queries.
                            if (tick > 0 && System.currentTimeMillis() - tick <= 604800000) {
                                //7天
                                return null;
                            }

                            // Status 1 stores the current time as this user's pass time and
                            // returns null; any other status returns the server's URL. A null
                            // result also yields null, so to the callback a failed query looks the
                            // same as an already verified user.
                            CommentVerifyRequest.VerifyResult verifyResult = (new CommentVerifyRequest())
                                    .queryVerification(cmtCode, extraKey);
                            if (verifyResult != null) {
                                //认证过
                                if (verifyResult.getStatus() == 1) {
                                    //将审核时间保存
                                    SettingPreferences.getInstance().setUserIdentityUploadedUid(
                                            UserVipHelper.getLoginUserId(),
                                            System.currentTimeMillis());
                                    return null;
                                } else {
                                    return verifyResult.getUrl();
                                }
                            } else {
                                return null;
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(final String url) {
                            // Set first, so the pending 2-second dialog task does nothing and
                            // loadCommentWeb may start a new run for this key.
                            finished = true;

                            AbsFrameworkFragment host = fragmentRef.get();
                            if (host != null) {
                                if (host instanceof DelegateFragment) {
                                    ((DelegateFragment) host).dismissProgressDialog();
                                } else if (host instanceof ModuleAbsBaseFragment) {
                                    ((ModuleAbsBaseFragment) host).dismissProgressDialog2();
                                }

                                // Only a non-empty URL opens the web page; the title menu and
                                // playing bar are switched off, and cmtCode is passed along with
                                // the URL.
                                if (!TextUtils.isEmpty(url)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("felxo_fragment_has_title_menu", false);
                                    bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                                    bundle.putString("web_url", url);
                                    bundle.putString("cmt_code_generator", cmtCode);
                                    host.startFragment(CommentWebFragment.class, bundle);
                                }
                            }

                            // The callback gets the URL even if the host fragment is gone; it is
                            // then removed from callbacks, which releases the strong reference.
                            LoginCallback<String, Void> cb = callbackRef.get();
                            if (cb != null) {
                                cb.onResult(url);
                                callbacks.remove(cb);
                            }
                        }
                    });
        }

        /**
         * Unsubscribing stops delivery, so the callback never receives a result. A task that ended
         * early in start() has no subscription but is already finished.
         */
        public void cancel() {
            if (subscription != null) {
                subscription.unsubscribe();
                finished = true;
            }
        }
    }

    /**
     * Latest task per cmtCode+extra key; finished tasks remain until they are replaced or
     * cancelAll runs.
     */
    private HashMap<String, LoadTask> tasks = new HashMap<>();
    private HashSet<LoginCallback<String, Void>> callbacks = new HashSet<>();

    public CommentWebLoader() {

    }

    /**
     * 加载评论页面的URL
     *
     * @param fragment 调用界面
     * @param cmtCode 评论标识
     * @param extra 如果是场景评论，需要传递Extra
     */
    public void loadCommentWeb(AbsFrameworkFragment fragment,
            String cmtCode,
            String extra,
            LoginCallback<String, Void> callback) {

        //Fragment不可为空
        if (fragment == null) {
            // Argument checks come before the config switch, so a null fragment or callback throws
            // even when comments are switched off.
            throw new NullPointerException("Fragment Cannot be Null");
        }

        //Callback不能为空
        if (callback == null) {
            throw new NullPointerException("Callback Cannot be Null. Null-Callback make no sense for this method.");
        }

        //评论是否打开
        if (ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamSongComment) != 1) {
            // Any switch value other than 1 reports null at once.
            callback.onResult(null);
            return;
        }

        //Hash
        if (TextUtils.isEmpty(cmtCode) && TextUtils.isEmpty(extra)) {
            // When both values are empty this returns without invoking the callback, unlike the
            // other early exits.
            return;
        }

        //主线程问题检查
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The thread check follows the switch and empty checks, so those exits can happen off
            // the main thread.
            throw new IllegalStateException("Please Call this method on Main-Thread");
        }

        //网络是否连接
        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            callback.onResult(null);
            return;
        }

        //判断是否登录
        if (!LoginManager.isLogin()) {
            callback.onResult(null);
            return;
        }

        // The key is plain concatenation, so a null part contributes "null": cmtCode "a" with
        // extra null gives "anull". With an empty cmtCode but a non-empty extra, the task still
        // starts and reports null at once, because start requires cmtCode.
        String key = cmtCode + extra;
        LoadTask task = tasks.get(key);
        // While a run for this key is in progress, the new call returns without invoking its
        // callback.
        if (task != null && !task.finished) {
            return;
        }

        task = new LoadTask(cmtCode, extra);
        tasks.put(key, task);
        task.start(fragment, callback);
    }

    /**
     * 取消所有
     */
    public void cancelAll(AbsFrameworkFragment fragment) {
        // Cancels each stored task, then clears both collections, so callbacks of cancelled tasks
        // are never invoked; the given fragment's dialog is dismissed in case one was showing.
        for (String key : tasks.keySet()) {
            if (TextUtils.isEmpty(key))
                continue;

            LoadTask task = tasks.get(key);
            if (task != null) {
                task.cancel();
            }
        }

        tasks.clear();
        callbacks.clear();

        if (fragment != null) {
            if (fragment instanceof DelegateFragment) {
                ((DelegateFragment) fragment).dismissProgressDialog();
            } else if (fragment instanceof ModuleAbsBaseFragment) {
                ((ModuleAbsBaseFragment) fragment).dismissProgressDialog2();
            }
        }
    }
}

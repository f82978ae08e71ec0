/*
 * Fetches a server-configured popup and shows it on the current fragment, at most once per config
 * id. showDialog runs the protocol fetch on an io thread. On the main thread it skips a result
 * whose class id matches lastClassId, and otherwise builds a ViperPushPopDialog and starts loading
 * its background image. The dialog's callbacks do the rest. A loaded image leads to requestShow
 * only when the remote switch equals 1. A real display records the id in memory, in the per-user
 * cache and as a settings flag. A click opens the configured target. Dismissal, load failure and
 * errors all go through dismissDialog, which also cancels the subscription.
 */
package com.zaltatro.hw.app.ui.presenter;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.ui.dialog.ViperPushPopDialog;
import com.zaltatro.hw.app.ui.model.ViperPushPopModel;
import com.zaltatro.hw.biz.protocol.ViperPushPopProtocol;

import java.io.File;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 后台推送的启动弹窗
 */

public class PushPopPresenter {
    /**
     * Lazily created shared instance; its fragment is replaced on every getInstance call.
     */
    private static volatile PushPopPresenter instance;
    private final String tag = "ViperPushPopPresenter";
    private WeakReference<AbsFrameworkFragment> fragmentRef;
    /**
     * The single current popup; dismissDialog clears it, and onImageLoaded and isDialogShowing
     * check it.
     */
    private ViperPushPopDialog dialog;
    private Subscription subscription;
    /**
     * Per-user file cache holding the id of the last popup that was actually displayed.
     */
    private CacheManager cache;
    /**
     * Starts from the cache, 0 when missing or not a number; only onDialogShown updates it, so a
     * fetched popup that never displays can be offered again.
     */
    private int lastClassId;


    /**
     * Each call stores the given fragment as the one the popup is shown on.
     */
    public static PushPopPresenter getInstance(AbsFrameworkFragment fragment) {
        if (instance == null) {
            synchronized (PushPopPresenter.class) {
                if (instance == null) {
                    instance = new PushPopPresenter(fragment);
                }
            }
        }
        instance.fragmentRef = new WeakReference<>(fragment);
        if (DebugLog.isEnabled()) {
            DebugLog.log("ViperPushPopPresenter", "getInstance");
        }
        return instance;
    }

    /**
     * Reads the last shown id once, for the user logged in when the instance is built.
     */
    private PushPopPresenter(AbsFrameworkFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);

        cache = CacheManager.open(new File(KGCommonApplication.getContext().getFilesDir(), "viperPushPopDialog"),
                1000000L, 5);
        //获取上次弹出的配置 id
        String string = cache.getString(DisplayUtils.buildKey(new Object[]{UserVipHelper.getLoginUserId(), "viper_push_pop_last_class_id"}));
        // A cached "12" gives 12; null or a non-numeric value gives 0.
        try {
            lastClassId = string == null ? 0 : Integer.valueOf(string);
        } catch (NumberFormatException e) {
            DebugLog.logError(e);
            lastClassId = 0;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("ViperPushPopPresenter", "oldClassId:" + lastClassId);
        }
    }

    /**
     * Synchronized on the instance, so overlapping fetches run one at a time.
     */
    private synchronized ViperPushPopProtocol.ViperPushPopRequestResult doRequest() {
        if (DebugLog.isEnabled()) {
            DebugLog.log("ViperPushPopPresenter", "doRequest");
        }

        return new ViperPushPopProtocol().fetch();
    }

    public void showDialog() {
        if (DebugLog.isEnabled()) {
            DebugLog.log("ViperPushPopPresenter", "showDialog.start");
        }

        // With no fragment, no fetch is started.
        if (fragmentRef.get() == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperPushPopPresenter", "wrFragment.get() is null");
            }
            return;
        }

        // Cancels an earlier fetch so only the newest result can build a dialog.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // The id comparison happens later on the main thread, against the value lastClassId has at
        // that time.
        subscription = Observable.just(lastClassId).subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return requestPush((Integer) o);
                    }

                    public ViperPushPopProtocol.ViperPushPopRequestResult requestPush(Integer oldClassId) {
                        return doRequest();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {

                    @Override
                    public void call(Object o) {
                        onResult((ViperPushPopProtocol.ViperPushPopRequestResult) o);
                    }

                    public void onResult(ViperPushPopProtocol.ViperPushPopRequestResult result) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("ViperPushPopPresenter", "subscribe.call");
                        }
                        // Failed or empty results are only logged; no dialog or toast appears.
                        if (result != null && result.status == 1 && result.data != null) {
                            final ViperPushPopModel model = result.data;

                            if (fragmentRef.get() == null) {
                                if (DebugLog.isEnabled()) {
                                    DebugLog.log("ViperPushPopPresenter", "这里返回了1 wrFragment.get() == null");
                                }
                                return;
                            }
                            // A config whose id equals the last one shown is not shown
                            // again.
                            if (model.getClass_id() == lastClassId) {
                                if (DebugLog.isEnabled()) {
                                    DebugLog.log(tag,
                                            "同一个配置已经弹过窗");
                                }
                                return;
                            }

                            if (DebugLog.isEnabled()) {
                                DebugLog.log("ViperPushPopPresenter", "start.load.pic");
                            }
                            // Any earlier popup is closed and the subscription cancelled before
                            // the new one is built; this onResult still runs to its end.
                            dismissDialog();
                            dialog = new ViperPushPopDialog(fragmentRef.get().getContext());
                            dialog.setModel(model);
                            dialog.initialize();
                            // The listener is attached before loadBackgroundImage is called below,
                            // so callbacks from that load reach it.
                            dialog.setListener(new ViperPushPopDialog.ViperPushPopDialogListener() {

                                @Override
                                public void onDialogShown() {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.log("ViperPushPopPresenter", "onReallyShow");
                                    }
                                    //弹出成功后，记录已弹出的配置 id
                                    SettingPreferences.getInstance().setViperPushPopDialogShowed(true);
                                    // Recorded only on a real display, so later fetches of this id
                                    // return early; for example, once id 7 is shown, a later
                                    // result with id 7 is skipped.
                                    lastClassId = model.getClass_id();
                                    // Saved as a string, which the constructor parses back with
                                    // Integer.valueOf.
                                    cache.put(DisplayUtils.buildKey(new Object[]{UserVipHelper.getLoginUserId(), "viper_push_pop_last_class_id"}), String.valueOf(model.getClass_id()));

                                }

                                @Override
                                public void onBannerClick() {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.log("ViperPushPopPresenter", "onOkClick");
                                    }
                                    // Closed before navigation; the model is still held by this
                                    // listener.
                                    dismissDialog();
                                    if (fragmentRef.get() != null) {
                                        NavigationUtils.openPushTarget(fragmentRef.get(), model);
                                    }
                                }

                                @Override
                                public void onImageLoaded() {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.log("ViperPushPopPresenter", "onShowReady");
                                    }
                                    if (fragmentRef.get() == null) {
                                        if (DebugLog.isEnabled()) {
                                            DebugLog.log("ViperPushPopPresenter", "这里返回了2 wrFragment.get() == null");
                                        }
                                        return;
                                    }
                                    // Shows only when the popup is not already up; a showing one
                                    // is just logged.
                                    if (dialog != null && !dialog.isShowing()) {
                                        if (DebugLog.isEnabled()) {
                                            DebugLog.log("ViperPushPopPresenter", "dialog.show");
                                        }
                                        tryShowDialog();
                                    } else {
                                        if (DebugLog.isEnabled()) {
                                            DebugLog.log("ViperPushPopPresenter", "弹窗冲突23");
                                        }
                                    }
                                }

                                @Override
                                public void onDialogDismissed() {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.log("ViperPushPopPresenter", "dismiss");
                                    }
                                    dismissDialog();

                                }

                                @Override
                                public void onImageLoadFailed() {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.log("ViperPushPopPresenter", "onLoadFailed:");
                                    }
                                    // A popup whose image fails to load is dropped, and its id is
                                    // not recorded.
                                    dismissDialog();

                                }
                            });
                            // Starts the image load that leads to onImageLoaded or
                            // onImageLoadFailed.
                            dialog.loadBackgroundImage(model.getPic_url());
                        } else {
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("ViperPushPopPresenter", "data fail");
                            }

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
                                    DebugLog.log("ViperPushPopPresenter", "showDialog.err:" + e.getMessage());
                                }
                                // Errors close any popup and cancel the subscription; lastClassId
                                // is unchanged.
                                dismissDialog();
                            }

                        });
    }

    /**
     * 尝试展示弹窗
     */
    private void tryShowDialog() {
        // Needs both a hidden dialog and the remote switch; with the switch off, the loaded popup
        // stays in the field but is not shown.
        if (dialog != null && !dialog.isShowing() && isPopEnabled()) {//弹窗不在显示中，且开关打开
            showLoadedDialog();
        }
    }


    /**
     * 显示弹窗
     */
    private void showLoadedDialog() {
        // Called only from tryShowDialog, after its null, showing and switch checks.
        dialog.requestShow();
    }


    /**
     * Also cancels the subscription, so calling it while a fetch is running drops that result.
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


    /**
     * False once dismissDialog has cleared the field or while the popup is hidden.
     */
    public boolean isDialogShowing() {
        //弹窗中
        return dialog != null && dialog.isShowing();
    }

    /**
     * 开关是否打开
     */
    private boolean isPopEnabled() {

        // Remote config value with default 0; only exactly 1 turns the popup on, so 0, 2 or a
        // missing key all turn it off.
        int switchParam = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_VIPER_PUSH_POPUP, 0);

        if (switchParam == 1) {
            return true;
        }
        return false;
    }
}

/*
 * Serves as a base activity that ties lifecycle callbacks to statistics, session refresh and a
 * shared playback background state, and owns a lazily built worker looper and one reusable
 * progress dialog. onResume sends resume broadcasts and clears the static wasInBackground flag
 * unless the lock screen is on top. onPause sets that flag and posts a one-second check that marks
 * the process as backgrounded if no later resume has cleared it. Activity starts routed through
 * the overridden start methods pick their open transition in onStartActivity, and finish applies
 * the close animation. All progress dialog helpers funnel into two private builders that run on
 * the UI thread, and a delayed show is held in pendingSubscription so a dismissal or destroy can
 * cancel it.
 */
package com.zaltatro.common.base;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.utils.CostLogger;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dataviewer.viewer.FloatingRefreshManager;
import com.zaltatro.common.preferences.PreferenceHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StatisticsManager;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.session.SessionTracker;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AbsFrameworkActivity extends AbsSkinActivity {
    /**
     * Read by the delayed pause task; while true, that task leaves the background state unchanged.
     */
    public static boolean isAfterScreenOff = false;
    /**
     * System font scale saved at the start of onCreate, before super runs; onDestroy compares it
     * with the current scale to decide whether to flush statistics.
     */
    private float fontScaleAtCreate;
    /**
     * Timer from showProgressDialog(long); unsubscribed by a newer delayed show, by
     * dismissProgressDialog and by onDestroy, so a scheduled dialog cannot appear after any of
     * those.
     */
    private Subscription pendingSubscription;

    /**
     * Yields "0" unless a subclass overrides getThisPage.
     */
    public String getPagePath() {
        return "" + this.getThisPage();
    }

    /**
     * Takes effect only if called before onCreate reaches the hardware-acceleration check, for
     * example in a subclass onCreate before it calls super.onCreate.
     */
    public void disableWindowLevelHWA() {
        this.windowHwaEnabled = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Configuration config = getResources().getConfiguration();
        fontScaleAtCreate = config.fontScale;
        perfTimer.start();
        super.onCreate(savedInstanceState);
        // The window is forced to hardware acceleration only when all three hold: notch screen,
        // full-screen support, and the flag not cleared by disableWindowLevelHWA.
        if (DisplayUtils.isNotchScreen() && DisplayUtils.isFullScreenSupported() && this.windowHwaEnabled) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        perfTimer.logCost("onCreate");
        // On API 21 and up the navigation bar is painted opaque black; older versions get a
        // translucent bar instead.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(0xFF000000);
        } else {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            // Adds the translucent navigation flag, keeping any window flags set earlier.
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            getWindow().setAttributes(winParams);
        }
    }

    /**
     * Subclasses return true to suppress sendResumeBroadcasts, which also skips clearing
     * wasInBackground; the statistics and session steps in onResume still run.
     */
    protected boolean shouldSkipResumeHandling() {
        return false;
    }

    @Override
    protected void onResume() {
        CostLogger cost = new CostLogger("AbsFrameworkActivity");
        cost.start();
        super.onResume();
        if (!shouldSkipResumeHandling()) {
            sendResumeBroadcasts();
        }
        cost.logCost("super.onResume");

        StatisticsManager.getInstance().onResume();
        SessionTracker.refresh();
        FloatingRefreshManager.onActivityChanged(this);
        // Set last, so isActivityResumed reports true only after the resume work is done; onPause
        // and onStop clear it.
        resumed = true;
    }

    public boolean isActivityResumed() {
        return this.resumed;
    }

    /**
     * Posts a logout-dialog request when the stored flag is set (false by default), updates the
     * playback background state, hides the desktop lyric through a system-wide broadcast when that
     * setting is on, and always asks through the dispatcher for the one-pixel page to be hidden.
     */
    protected void sendResumeBroadcasts() {
        if (AudioSettingsPreferences.getInstance().getBoolean("can_show_logout_dialog",
                false)) {
            Intent intent = new Intent("action_push_logout_dialog");
            BroadcastUtils.send(intent);
        }

        updateIsNotBackgroundForPlayBackWhenOnResume();
        if (AudioSettingsPreferences.getInstance().isDesktopLyr()) {
            BroadcastUtils.sendGlobal(new Intent("com.zaltatro.android.music.hideminilyric"));
        }
        BroadcastUtils.send(new Intent("com.zaltatro.android.music.hide_one_px_page"));
    }

    /**
     * 锁屏页不在栈顶时，把后台状态修改为 2
     */
    public void updateIsNotBackgroundForPlayBackWhenOnResume() {
        // Outside the foreground process nothing changes, so wasInBackground keeps its value.
        if (!KGCommonApplication.isForeProcess()) {
            return;
        }

        try {
            // When the lock screen is the top task, the state is left alone and wasInBackground
            // stays true, so a pending pause check can still write state 0. Any failure while
            // looking up the task is caught and printed, which also leaves the state as it was.
            if (!KGSystemUtil.getTopTaskInfo(true).className.equals("com.zaltatro.android.app.lockscreen.LockScreenActivity")) {
                BackgroundServiceUtil.notifyBackgroundChanged(false);
                PreferenceHelper.setBackgroundState(2);
                wasInBackground = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Priority handed to the HandlerThread that getWorkLooper creates; subclasses override it.
     */
    protected int getWorkThreadPriority() {
        return 10;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the background bookkeeping, so isActivityResumed is false as soon as
        // pausing starts.
        resumed = false;
        if (DebugLog.enabled) {
            DebugLog.error("StatisticsBI onPause", this.getClass().getName());
        }
        // Set before the check is scheduled; an onResume in any activity of this class can clear
        // it within the one-second window.
        wasInBackground = true;
        updateIsBackgroundForPlayBackWhenOnPause();
        StatisticsManager.getInstance().onPause();
        SessionTracker.refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Created when the instance is constructed, so the timer exists before onCreate calls start on
     * it.
     */
    private CostLogger perfTimer = new CostLogger(
            "AbsFrameworkActivity");

    /**
     * Bound to the looper of the thread that constructs the activity; the delayed pause check runs
     * on it.
     */
    Handler mainHandler = new Handler(Looper.myLooper());

    /**
     * Static, so it is shared by every activity derived from this class: pausing A sets it and
     * resuming B clears it, which voids A's pending check.
     */
    static boolean wasInBackground = true;

    /**
     * 延迟一秒后，若仍在后台且不是灭屏后，把后台状态修改为 0
     */
    @TargetApi(21)
    public void updateIsBackgroundForPlayBackWhenOnPause() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!KGCommonApplication.isForeProcess()) {
            return;
        }

        // Example: A pauses at t=0 and B resumes at t=0.3 s in the foreground process with no lock
        // screen on top, so wasInBackground is false by t=1 s and the task returns with the state
        // still 2. If no such resume happens, the task reports the background change and writes
        // state 0, unless isAfterScreenOff is set.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!wasInBackground)
                    return;
                if (AbsFrameworkActivity.isAfterScreenOff) {
                    return;
                } else {
                    BackgroundServiceUtil.notifyBackgroundChanged(true);
                    PreferenceHelper.setBackgroundState(0);
                }
            }
        }, 1 * 1000);
    }

    /**
     * 当前Activity是否可见,onResume与onPause之间的状态
     */
    private boolean resumed = false;
    /**
     * Cleared only by disableWindowLevelHWA and read once, in onCreate.
     */
    private boolean windowHwaEnabled = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Configuration config = getResources().getConfiguration();

        if (DebugLog.enabled) {
            DebugLog.error("StatisticsBI onDestroy", this.getClass().getName());
        }
        // Statistics are flushed only for the activity with this class name, and only if the font
        // scale is unchanged since creation; a scale of 1.0 at create and 1.15 now skips the
        // flush.
        if (this.getClass().getName().equals("com.zaltatro.android.app.MediaActivity") && fontScaleAtCreate == config.fontScale) {
            if (DebugLog.enabled) {
                DebugLog.error("StatisticsBI onDestroy", "开始发送数据");
            }
            StatisticsManager.getInstance().flush("AbsBase");
        }


        // Also cancels any delayed show still pending in pendingSubscription.
        dismissProgressDialog();
        // Quitting and nulling the thread means a later getWorkLooper call would start a new one.
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
        if (pendingSubscription != null) {
            pendingSubscription.unsubscribe();
        }
    }

    protected HandlerThread workThread;

    /**
     * Starts the thread lazily on the first call, named after the concrete class; getLooper waits
     * until the thread has its looper.
     */
    public Looper getWorkLooper() {
        if (workThread == null) {
            workThread = new HandlerThread(getClass().getName(), getWorkThreadPriority());
            workThread.start();
        }
        return workThread.getLooper();
    }

    protected KGProgressDialog progressDialog;

    /**
     * Returns null unless a subclass supplies a delegate, so callers must handle null.
     */
    public ViewPagerFrameworkDelegate getDelegate() {
        return null;
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        onStartActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // Unlike startActivityForResult, a failure here propagates to the caller.
        super.startActivity(intent);
        onStartActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Exceptions from the start are caught and printed; in that case onStartActivity is
        // skipped and no open animation is applied.
        try {
            super.startActivityForResult(intent, requestCode);
            onStartActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the default open animation unless the target class is a FrameworkActivity. Any
     * failure, such as an intent with no component or a class that cannot be loaded, counts as not
     * one.
     */
    public void onStartActivity(Intent intent) {
        boolean isFrameActivity = false;
        try {
            // 3 = CONTEXT_INCLUDE_CODE | CONTEXT_IGNORE_SECURITY
            isFrameActivity = com.zaltatro.android.app.FrameworkActivity.class.isAssignableFrom(this.createPackageContext(intent.getComponent().getPackageName(), 3).getClassLoader().loadClass(intent.getComponent().getClassName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isFrameActivity) {
            overridePendingTransition(ResourceIds.AnimRes.comm_activity_open_enter, ResourceIds.AnimRes.comm_activity_open_exit);
        }
    }

    @Override
    public void finish() {
        // The close animation is requested before super.finish on every finish call, except
        // through finishWithoutAnimation.
        overridePendingTransition(ResourceIds.AnimRes.comm_activity_close_enter, ResourceIds.AnimRes.comm_activity_close_exit);
        super.finish();
    }

    public void finishWithoutAnimation() {
        super.finish();
        // Passing 0 for both animations turns off the transition after the plain finish.
        overridePendingTransition(0, 0);
    }

    /**
     * Page id used by getPagePath; subclasses override the default 0.
     */
    public int getThisPage() {
        return 0;
    }

    /**
     * Empty hook that subclasses override to receive a new bundle.
     */
    public void onNewBundle(Bundle bundle) {
    }

    /**
     * Walks the view tree depth-first and sets every TextView leaf to 16 sp; views that are
     * neither a ViewGroup nor a TextView are left unchanged.
     */
    protected void setTextSizeRecursive(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setTextSizeRecursive(viewGroup.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    /**
     * Reuses one dialog instance across calls and reapplies all five settings on each call.
     */
    private void showProgressInternal(final boolean cancelable, final boolean canceledOnTouchOutside, final String text, final DialogInterface.OnKeyListener onKeyListener, final DialogInterface.OnDismissListener onDismissListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AbsFrameworkActivity.this.progressDialog == null) {
                    progressDialog = new KGProgressDialog(AbsFrameworkActivity.this);
                }
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                progressDialog.setLoadingText(text);
                progressDialog.setOnKeyListener(onKeyListener);
                progressDialog.setOnDismissListener(onDismissListener);
                // A dialog that is already showing is only reconfigured, not shown again, and
                // nothing is shown once the activity is finishing.
                if (!isFinishing() && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // The text size pass runs on every call, whether or not this call showed the
                // dialog.
                View v = progressDialog.getWindow().getDecorView();
                setTextSizeRecursive(v);
            }
        });
    }


    /**
     * Always cancelable; the trace code and dismiss key code reach the dialog through the variant
     * that sets them.
     */
    public void showProgressDialog(int traceCode, int dismissKeyCode, boolean canceledOnTouchOutside, String text) {
        showProgressInternalWithSize(true, canceledOnTouchOutside, text, traceCode, dismissKeyCode, null, null);
    }

    /**
     * Same steps as showProgressInternal, plus the dismiss key code and trace code.
     */
    private void showProgressInternalWithSize(final boolean cancelable, final boolean canceledOnTouchOutside, final String text, final int traceCode, final int dismissKeyCode, final DialogInterface.OnKeyListener onKeyListener, final DialogInterface.OnDismissListener onDismissListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AbsFrameworkActivity.this.progressDialog == null) {
                    progressDialog = new KGProgressDialog(AbsFrameworkActivity.this);
                }
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                progressDialog.setLoadingText(text);
                progressDialog.setOnKeyListener(onKeyListener);
                progressDialog.setOnDismissListener(onDismissListener);
                progressDialog.setDismissKeyCode(dismissKeyCode);
                progressDialog.setTraceCode(traceCode);
                if (!isFinishing() && !progressDialog.isShowing()) {
                    progressDialog.show();

                }
                View v = progressDialog.getWindow().getDecorView();
                setTextSizeRecursive(v);
            }
        });
    }

    /**
     * 显示默认的等待进度框
     */
    public void showProgressDialog(boolean cancelable, boolean canceledOnTouchOutside) {
        showProgressInternal(cancelable, canceledOnTouchOutside, getString(ResourceIds.StringRes2.waiting), null, null);
    }

    /**
     * 显示默认的等待进度框，默认可以被用户取消，但点击屏幕无法取消
     */
    public void showProgressDialog() {
        showProgressInternal(true, false, getString(ResourceIds.StringRes2.waiting), null, null);
    }

    /**
     * Cancelable by the user; the caller decides whether a touch outside cancels it.
     */
    public void showProgressDialog(boolean canceledOnTouchOutside) {
        showProgressInternal(true, canceledOnTouchOutside, getString(ResourceIds.StringRes2.waiting), null, null);
    }

    public void showProgressDialog(DialogInterface.OnDismissListener onDismissListener) {
        // Both the back key and an outside touch can cancel it, and the listener fires on
        // dismissal.
        showProgressInternal(true, true, getString(ResourceIds.StringRes2.waiting), null, onDismissListener);
    }

    public void showProgressDialog(boolean canceledOnTouchOutside, String text) {
        showProgressInternal(true, canceledOnTouchOutside, text, null, null);
    }

    /**
     * 显示指定文字的等待进度框
     */
    public void showProgressDialog(String text, DialogInterface.OnKeyListener onKeyListener, boolean cancelable) {
        showProgressInternal(cancelable, false, text, onKeyListener, null);
    }

    /**
     * 显示不可被取消的进度对话框，展示给用户当前程序正在处于进度卡的状态
     */
    public void showCannotCacenlProgressDialog(int resId, DialogInterface.OnKeyListener onKeyListener) {
        // Neither cancelable nor closable by an outside touch; the key listener is the only hook
        // for key presses while it shows.
        showProgressInternal(false, false, getString(resId), onKeyListener, null);
    }

    public void showCannotCacenlProgressDialog() {
        showProgressInternal(false, false, getString(ResourceIds.StringRes2.waiting), null, null);
    }

    /**
     * Replaces any earlier pending show. With delay 500, a dismissProgressDialog at 200 ms
     * unsubscribes the timer and the dialog never appears; otherwise the default dialog is shown
     * on the main thread after 500 ms.
     */
    public void showProgressDialog(long delay) {
        if (pendingSubscription != null) {
            pendingSubscription.unsubscribe();
        }
        pendingSubscription = Observable.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The timer emits a single Long, which is forwarded to onDelayElapsed and
                        // ignored there.
                        onDelayElapsed((Long)o);
                    }

                    public void onDelayElapsed(Long o) {
                        showProgressDialog();
                    }
                });

    }

    /**
     * Cancels a pending delayed show first, then dismisses on the UI thread; a missing or hidden
     * dialog is left alone, and exceptions from dismiss are swallowed.
     */
    public void dismissProgressDialog() {
        if (pendingSubscription != null) {
            pendingSubscription.unsubscribe();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception exception) {
                    }
                }
            }
        });
    }

    /**
     * Reads the dialog state directly on the calling thread; returns false before any dialog has
     * been created.
     */
    public boolean isProgressDialogShowing() {
        if (null != progressDialog && progressDialog.isShowing()) {
            return true;
        }
        return false;
    }
}

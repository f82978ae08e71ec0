/*
 * Runs a draggable floating button in an overlay window, backed by a DataViewerConnector.
 * getInstance builds the singleton only after a signature check, registers the reconnect receiver
 * and calls start, which prepares the window params, inflates the view and binds the service.
 * After that, show and hide add or remove the view, and syncVisibility chooses between them from
 * the connector's collecting state. Gestures lead to refresh or openCollectApp; refresh scans
 * window views on an io thread and hands the queries to the connector, while showLoading and
 * hideLoading toggle the indicator, guarded by the refreshing flag. onActivityChanged forwards
 * each new activity to the connector and cancels pending scans when the activity is null.
 */
package com.zaltatro.common.dataviewer.viewer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.lyric.utils.OSType;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.clicktrack.OverlayHelper;
import com.zaltatro.common.clicktrack.ViewClickScanner;
import com.zaltatro.common.clicktrack.WindowViews;
import com.zaltatro.common.dataviewer.DataViewerConnector;
import com.zaltatro.common.dataviewer.QueryPara;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Singleton that owns a floating refresh button and a DataViewerConnector. A single tap scans the
 * visible windows for clickable views and sends the queries with the callback's enabled flag
 * false, so the results are not kept. A double tap does the same with it true, so they are saved.
 * A long press opens the collector app.
 */
public class FloatingRefreshManager {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FloatingRefreshManager sInstance;
    /**
     * Set after the first registration so later getInstance calls do not register the receiver
     * again.
     */
    private static boolean sReceiverRegistered;
    /**
     * Root used by refresh when window views cannot be listed; becomes null after
     * onActivityChanged(null).
     */
    private Activity activity;
    private Context context;
    /**
     * Hold the initial offset from dp values, then are overwritten at each touch-down with the
     * current offset as the origin of the drag.
     */
    private int defaultX;
    private int defaultY;
    private DataViewerConnector dataViewer;
    private View floatingView;
    private CommonLoadingView loadingView;
    private WindowManager.LayoutParams params;
    private ImageView refreshIcon;
    /**
     * Every refresh appends its subscription here; entries leave only through unsubscribeAll.
     */
    private List<Subscription> subscriptions;
    private WindowManager windowManager;
    private int reserved = 0;
    /**
     * True from addView until removeView, so show never adds the view twice and hide never removes
     * a view that is not attached.
     */
    private boolean attached = false;
    /**
     * Set by showLoading and cleared by hideLoading; while true, refresh starts no new scan.
     */
    private boolean refreshing = false;

    /**
     * The connector is created here but not bound until start runs.
     */
    private FloatingRefreshManager(Context cxt) {
        this.defaultX = 0;
        this.defaultY = 0;
        this.subscriptions = new ArrayList();
        this.context = cxt;
        this.dataViewer = new DataViewerConnector(cxt);
    }

    /**
     * True only when the instance, its connector and the connector's service field are all
     * non-null.
     */
    public static boolean isAvailable() {
        return (sInstance == null || sInstance.dataViewer == null || sInstance.dataViewer.service == null) ? false : true;
    }

    /**
     * Calls OverlayHelper.clearForegrounds on the view only when the service is available and the
     * API level is 18 or higher; otherwise it does nothing.
     */
    public static void enableHardwareLayer(View view) {
        if (!isAvailable() || Build.VERSION.SDK_INT < 18) {
            return;
        }
        OverlayHelper.clearForegrounds(view);
    }

    /**
     * createLayoutParams must run before the view is used, since it sets windowManager and params,
     * which both the drag handler and show read.
     */
    public void start() {
        createLayoutParams();
        createFloatingView();
        this.dataViewer.bindService(false);
    }

    public DataViewerConnector getDataViewer() {
        return this.dataViewer;
    }

    /**
     * Clearing the activity also cancels pending scans, because the scan's fallback path reads
     * this activity.
     */
    private void bindActivity(Activity activity) {
        this.activity = activity;
        this.dataViewer.setActivity(activity);
        if (activity == null) {
            unsubscribeAll();
        }
    }

    public static void onActivityChanged(Activity activity) {
        if (sInstance != null) {
            sInstance.bindActivity(activity);
        }
    }

    /**
     * The permission argument limits delivery to senders holding that permission. The static flag
     * makes repeat calls return early.
     */
    public static void registerReconnectReceiver(Context context) {
        if (sReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.collectdataviewer.action.reconnect");
        context.registerReceiver(new ReconnectReceiver(), filter, "com.zaltatro.viper.permission.ACCESS_KUGOU_SERVICE", null);
        sReceiverRegistered = true;
    }

    /**
     * The hideLoading call has no effect on a new instance because refreshing starts false, so the
     * initial icon and loader visibility come from the layout.
     */
    private void createFloatingView() {
        this.floatingView = LayoutInflater.from(this.context).inflate(ResourceIds.Layout2.fab_data_viewer_refresh, null, false);
        this.loadingView = (CommonLoadingView) this.floatingView.findViewById(ResourceIds.Id.fab_loading_view);
        this.refreshIcon = (ImageView) this.floatingView.findViewById(ResourceIds.Id.fab_refresh);
        hideLoading();
        // Confirmed single taps wait out the double-tap window, so a double tap triggers only
        // refresh(true) and not also refresh(false).
        final GestureDetector detector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public boolean onSingleTapConfirmed(MotionEvent e) {
                FloatingRefreshManager.this.refresh(false);
                return true;
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public boolean onDoubleTap(MotionEvent e) {
                FloatingRefreshManager.this.refresh(true);
                return true;
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
            public void onLongPress(MotionEvent e) {
                FloatingRefreshManager.this.openCollectApp();
            }
        }, new Handler(Looper.getMainLooper()));
        // Dragging moves the button; offsets are measured from the bottom-right corner.
        this.floatingView.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen position of the finger and the time at the start of the current gesture.
            float x;
            float y;
            long downTime;

            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // The first branch records where the finger went down and takes the current
                    // offset as the drag origin.
                    case 0:
                        this.x = event.getRawX();
                        this.y = event.getRawY();
                        FloatingRefreshManager.this.defaultX = FloatingRefreshManager.this.params.x;
                        FloatingRefreshManager.this.defaultY = FloatingRefreshManager.this.params.y;
                        this.downTime = System.currentTimeMillis();
                        break;
                    case 2:
                        // Offsets grow away from the corner, so finger movement is subtracted.
                        // Example: origin x 100 and the finger moving 30 px right gives params.x
                        // 70, which puts the button 30 px closer to the right edge.
                        FloatingRefreshManager.this.params.x = FloatingRefreshManager.this.defaultX - ((int) (event.getRawX() - this.x));
                        FloatingRefreshManager.this.params.y = FloatingRefreshManager.this.defaultY - ((int) (event.getRawY() - this.y));
                        FloatingRefreshManager.this.windowManager.updateViewLayout(FloatingRefreshManager.this.floatingView, FloatingRefreshManager.this.params);
                        break;
                }
                // Every event, drags included, is also passed to the detector so taps and long
                // presses are still recognized.
                return detector.onTouchEvent(event);
            }
        });
    }

    /**
     * The flag changes at once on the calling thread, while the visibility swap is posted to the
     * main thread, so io threads can call this.
     */
    public void showLoading() {
        if (this.refreshing) {
            return;
        }
        this.refreshing = true;
        if (this.loadingView != null) {
            Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    FloatingRefreshManager.this.loadingView.setVisibility(View.VISIBLE);
                    FloatingRefreshManager.this.refreshIcon.setVisibility(View.GONE);
                }
            });
        }
    }

    public void hideLoading() {
        if (!this.refreshing) {
            return;
        }
        this.refreshing = false;
        if (this.loadingView != null) {
            Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    FloatingRefreshManager.this.loadingView.setVisibility(View.GONE);
                    FloatingRefreshManager.this.refreshIcon.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The window type chosen here is replaced in show before the view is added.
     */
    private void createLayoutParams() {
        this.windowManager = (WindowManager) WindowManager.class.cast(this.context.getSystemService("window"));
        this.params = new WindowManager.LayoutParams();
        this.params.width = -2;
        this.params.height = -2;
        this.params.type = 2003;
        this.params.flags = 136;
        this.params.gravity = 85;
        initDefaultPosition();
        this.params.x = this.defaultX;
        this.params.y = this.defaultY;
        this.params.format = -3;
    }

    /**
     * Converts dp to pixels so the starting gap from the corner is the same physical size on any
     * density.
     */
    private void initDefaultPosition() {
        this.defaultX = DeviceUtils.dpToPx(this.context, 10.0f);
        this.defaultY = DeviceUtils.dpToPx(this.context, 60.0f);
    }

    /**
     * Cancels every pending scan, so its results never reach the connector, then empties the list.
     */
    public void unsubscribeAll() {
        for (Subscription sub : this.subscriptions) {
            sub.unsubscribe();
        }
        this.subscriptions.clear();
    }

    /**
     * A warning toast appears only when OSType.isNewOsType() is true and overlay permission is
     * missing; the method then goes on to addView either way.
     */
    public void show() {
        boolean isFloatingSettingEnable = true;
        if (this.attached || this.floatingView == null) {
            return;
        }
        if (!OSType.isNewOsType() || DisplayUtils.canDrawOverlays(this.context)) {
            isFloatingSettingEnable = false;
        }
        if (isFloatingSettingEnable) {
            ToastUtils.show(this.context, "请开启悬浮窗权限！");
        }
        // Example: API 21 on a device that is not the new OS type gets type 2005; API 26, or any
        // new-OS-type device, gets 2002.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 25 && !OSType.isNewOsType()) {
            this.params.type = 2005;
        } else {
            this.params.type = 2002;
        }
        this.windowManager.addView(this.floatingView, this.params);
        this.attached = true;
    }

    public void hide() {
        if (this.attached && this.floatingView != null) {
            this.windowManager.removeView(this.floatingView);
            this.attached = false;
        }
    }

    /**
     * Returns null whenever the signature check fails. Otherwise it registers the receiver and
     * creates and starts the instance at most once, under the class lock.
     */
    public static FloatingRefreshManager getInstance(Context context) {
        if (!isSignatureValid(context)) {
            return null;
        }
        registerReconnectReceiver(context);
        if (sInstance == null) {
            synchronized (FloatingRefreshManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatingRefreshManager(context);
                    sInstance.start();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the current instance, or null, without running the signature check or creating
     * anything.
     */
    public static FloatingRefreshManager peekInstance() {
        return sInstance;
    }

    // The collector app must carry this app's signature, unless this build is debuggable.
    private static boolean isSignatureValid(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any exception in either lookup, for example when the collector package is absent,
            // goes to the catch block and fails the check.
            PackageInfo dataViewerInfo = InstalledAppListMonitor.getPackageInfo(pm, "com.zaltatro.collectdataviewer", 64);
            Signature[] signature = InstalledAppListMonitor.getPackageInfo(pm, KGCommonApplication.getContext().getPackageName(), 64).signatures;
            if (signature != null && !isDebuggable(KGCommonApplication.getContext())) {
                // Arrays.equals compares the signatures element by element in order. When this
                // app's own signatures are null, the check passes without comparing.
                return Arrays.equals(signature, dataViewerInfo.signatures);
            }
            return true;
        } catch (Exception e) {
            DebugLog.logError("lzm", e);
            return false;
        }
    }

    /**
     * Brings the app to the front first, then starts a scan only if none is running. The flag
     * passed in is stored on the connector's callback just before the queries are sent.
     */
    private void refresh(final boolean testPatchEnable) {
        ensureAppForeground();
        if (!this.refreshing) {
            showLoading();
            Subscription subscription = Observable.just(1L).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<Long, List<QueryPara>>() {
                @Override
                public List<QueryPara> call(Long aLong) {
                    ArrayList<View> views = WindowViews.getWindowViews();
                    List<QueryPara> list = null;
                    if (views == null) {
                        DebugLog.log("lzm", "FABRefresh-get views failed");
                        // Falls back to the bound activity's decor view; if that activity is null,
                        // the exception reaches onError, which hides the loader.
                        list = ViewClickScanner.collectQueries(FloatingRefreshManager.this.activity.getWindow().getDecorView(), false);
                    } else {
                        list = new ArrayList<>();
                        DebugLog.log("lzm", "FABRefresh-view size: " + views.size());
                        for (View view : views) {
                            list.addAll(ViewClickScanner.collectQueries(view, false));
                        }
                    }
                    return list;
                }
            }).subscribe(new Subscriber<List<QueryPara>>() {
                @Override // rx.Observer
                public void onCompleted() {
                }

                @Override // rx.Observer
                public void onError(Throwable e) {
                    DebugLog.logError("lzm", e);
                    FloatingRefreshManager.this.hideLoading();
                }

                @Override // rx.Observer
                public void onNext(List<QueryPara> queries) {
                    // Set before queryData so the callback sees the flag for this batch of
                    // queries.
                    FloatingRefreshManager.this.dataViewer.callback.enabled = testPatchEnable;
                    FloatingRefreshManager.this.dataViewer.queryData(queries);
                }
            });
            this.subscriptions.add(subscription);
        }
    }

    private static boolean isDebuggable(Context context) {
        try {
            // Tests the bit with value 2 in the application flags; if reading the flags throws,
            // the app counts as not debuggable.
            return (context.getApplicationInfo().flags & 2) != 0;
        } catch (Exception e) {
            DebugLog.logError(e);
            return false;
        }
    }

    /**
     * Reads the collecting state on the calling thread, then does show or hide on the main thread,
     * since both touch the WindowManager.
     */
    public static void syncVisibility() {
        if (sInstance == null) {
            return;
        }
        if (sInstance.dataViewer == null) {
            sInstance.dataViewer.connect();
        }
        if (sInstance.dataViewer != null) {
            final boolean collecting = sInstance.dataViewer.isCollecting();
            sInstance.dataViewer.isPaused();
            Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    if (collecting) {
                        FloatingRefreshManager.sInstance.show();
                    } else {
                        FloatingRefreshManager.sInstance.hide();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    DebugLog.logError("lzm", throwable);
                }
            });
        }
    }

    /**
     * Launches a fixed launcher component of the collector app; Android throws
     * ActivityNotFoundException if it is not installed.
     */
    void openCollectApp() {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.zaltatro.collectdataviewer", "com.zaltatro.collectdataviewer.LoginActivity");
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(comp);
        this.context.startActivity(intent);
    }

    /**
     * Opens the splash screen when the app is not in the foreground, so the scan that follows runs
     * over this app's windows.
     */
    void ensureAppForeground() {
        if (KGSystemUtil.isAppOnForeground()) {
            return;
        }
        launchSplashActivity();
    }

    /**
     * Targets the splash activity inside this app's own package; NEW_TASK is added because context
     * need not be an Activity.
     */
    void launchSplashActivity() {
        Intent intent = new Intent();
        intent.setPackage(KGCommonApplication.getAppPackageName());
        intent.setClassName(this.context, "com.zaltatro.android.app.splash.SplashActivity");
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * When no instance exists, goes through getInstance, so the signature check still applies. An
     * existing instance is rebound with true instead.
     */
    private static class ReconnectReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            DebugLog.log("lzm", "ReconnectServiceReceiver-" + intent.getAction());
            if (FloatingRefreshManager.sInstance == null) {
                FloatingRefreshManager.getInstance(KGCommonApplication.getContext());
            } else {
                FloatingRefreshManager.sInstance.dataViewer.bindService(true);
            }
        }
    }
}

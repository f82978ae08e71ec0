/*
 * Obtains the KTV module's KtvTargetManager by reflection and caches it in the static instance.
 * loadSync loads on the calling thread and returns the manager or null. loadObservable wraps the
 * same steps in an Observable that emits the manager and completes, subscribed on the given
 * scheduler; init, loadOnCurrentThread and loadOnMain are shortcuts over it. Both paths use
 * double-checked locking on the class. A failed load leaves instance null, so the next call tries
 * again, and each real attempt is timed and reported under APM_KTV_DEX_LOAD.
 */
package com.zaltatro.ktv.delegate;

import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReportHelper;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.diagnostic.StorageUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.user.KtvUserSession;
import com.zaltatro.ktv.framework.common.util.PreferenceUtil;
import com.zaltatro.ktv.startup.KtvStartup;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 代理管理器
 */
public class KtvModuleLoader {



    /**
     * Volatile so that a thread passing the unlocked null check sees a fully published manager. It
     * is only written under the class lock and is never reset to null in this class.
     */
    private static volatile KtvTargetManager instance;
    private KtvModuleLoader(){}
    /**
     * Read with default true. The first foreground attempt tags the report para=1 and stores
     * false, so every later attempt, including a retry after a failed first try, tags para=2.
     */
    private static String firstLoadFlagKey = "ktv_first_load";
    /**
     * Cached output of buildDiagnostics, built only when the bundle is not installed.
     * buildDiagnostics never returns an empty string, so under the lock it is built at most once
     * and reused by later attempts.
     */
    private static String libDiagnostics;

    /**
     * loadOnCurrentThread uses Schedulers.immediate, so init runs the whole load on the calling
     * thread before returning.
     */
    public static void init(){
        // KtvTargetSubscriber's callbacks do nothing, so both the emitted manager and any onError
        // are dropped; afterwards, isLoaded tells whether the load succeeded.
        KtvModuleLoader.loadOnCurrentThread("KtvModule.java#init")
                .subscribe(new KtvTargetSubscriber());
    }

    /**
     * 在当前线程上加载模块的 Observable
     */
    public static Observable<KtvTargetManager> loadOnCurrentThread(final String invokeClassName) {
        return loadObservable(Schedulers.immediate(), invokeClassName);
    }

    /**
     * 同步加载
     */
    public static KtvTargetManager loadSync(String invokeClassName) {
        // Fast path: once instance is set, calls return it without taking the lock or touching
        // APM. The inner check stops a thread that waited on the lock from loading a second time.
        if (instance == null) {
            synchronized (KtvModuleLoader.class) {
                if (instance == null) {
                    // Only the timing start, the para tag and the preference write depend on the
                    // foreground process; the later APM calls run in any process.
                    if (KGCommonApplication.isForeProcess()) {
                        if (DebugLog.isDebug) DebugLog.log("ktv_load_dex_start");
                        ApmReporter.getInstance().startData(ApmDataEnum.APM_KTV_DEX_LOAD, -2l);
                        if (PreferenceUtil.getBoolean(firstLoadFlagKey, true)) {
                            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_DEX_LOAD, "para", "1");
                        } else {
                            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_DEX_LOAD, "para", "2");
                        }
                        PreferenceUtil.putBoolean(firstLoadFlagKey, false);
                    }

                    // Diagnostics are attached as para2 before the reflective call, so a failure
                    // report carries them.
                    if (!net.jaltador.small.Small.isInstalled(net.jaltador.small.AppBundle.ANDROIDKTV)) {
                        if (TextUtils.isEmpty(libDiagnostics)) {
                            libDiagnostics = NativeLibDiagnostics.buildDiagnostics(net.jaltador.small.AppBundle.ANDROIDKTV);
                        }
                        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_DEX_LOAD, "para2", libDiagnostics);
                    }
                    try {
                        // The implementation is named only by string. A missing class gives
                        // ClassNotFoundException, and a non-static getInstance makes invoke(null)
                        // throw NullPointerException. instance is assigned before setKtvLoaded and
                        // KtvStartup.init run.
                        instance = (KtvTargetManager) Class.forName("com.zaltatro.ktv.framework.delegate.KtvTargetManagerImpl").getMethod("getInstance").invoke(null);
                        ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_DEX_LOAD, true);
                        KtvUserSession.setKtvLoaded(true);
                        KtvStartup.init(KGCommonApplication.getContext());
                    } catch (Exception e) {
                        // Checked first, so low storage outranks the exception type. 10 * 1024 is
                        // 10240 KB, so with 8000 KB free, a ClassNotFoundException reports code 1,
                        // not 2.
                        if (StorageUtils.getAvailableSystemSizeKb() < 10 * 1024) { //剩余存储空间不足10M
                            ApmReportHelper.reportE4(ApmDataEnum.APM_KTV_DEX_LOAD, "00", 1, true, invokeClassName);
                        } else if (e instanceof ClassNotFoundException) {
                            ApmReportHelper.reportE4(ApmDataEnum.APM_KTV_DEX_LOAD, "00", 2, true, invokeClassName);
                        } else if (e instanceof NullPointerException) {
                            ApmReportHelper.reportE4(ApmDataEnum.APM_KTV_DEX_LOAD, "00", 3, true, invokeClassName);
                        } else if (e instanceof RuntimeException) {
                            ApmReportHelper.reportE4(ApmDataEnum.APM_KTV_DEX_LOAD, "00", 4, true, invokeClassName);
                        } else {
                            // Reached by checked reflection exceptions such as
                            // NoSuchMethodException or InvocationTargetException, which wraps
                            // anything getInstance throws. These send a false flag with no E4
                            // code.
                            ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_DEX_LOAD, false);
                        }
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        // Errors are not Exceptions, so they need their own clauses: out of memory
                        // reports code 5, while a LinkageError is only printed.
                        ApmReportHelper.reportE4(ApmDataEnum.APM_KTV_DEX_LOAD, "00", 5, true, invokeClassName);
                        e.printStackTrace();
                    } catch (LinkageError e) {
                        e.printStackTrace();
                    }
                    // Runs after a caught failure as well, so the timing record is closed either
                    // way.
                    ApmReporter.getInstance().endData(ApmDataEnum.APM_KTV_DEX_LOAD, -2l);
                    if (DebugLog.isDebug) DebugLog.log("ktv_load_dex_end");
                }
            }
        }
        return instance;
    }

    /**
     * 判断模块是否加载完
     */
    public static boolean isLoaded() {
        // True only after a successful load; calling it never starts one.
        return instance != null;
    }

    public static Observable<KtvTargetManager> loadOnMain(final String invokeClassName) {
        // Loads on an io thread and delivers the manager, completion or error on the Android main
        // thread.
        return loadObservable(Schedulers.io(),invokeClassName).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<KtvTargetManager> loadObservable(final Scheduler scheduler,final String invokeClassName){
        // create runs this body once per subscription. After a success, later subscribers skip
        // straight to emitting the cached manager. The steps mirror loadSync, except that failures
        // also go to onError.
        Observable observable=  Observable.create(new Observable.OnSubscribe<KtvTargetManager>() {
            @Override
            public void call(Subscriber<? super KtvTargetManager> subscriber) {
                if (instance == null) {
                    synchronized (KtvModuleLoader.class) {
                        if (instance == null) {
                            if (KGCommonApplication.isForeProcess()) {
                                if (DebugLog.isDebug) DebugLog.log("ktv_load_dex_rx_start");
                                ApmReporter.getInstance().startData(ApmDataEnum.APM_KTV_DEX_LOAD, -2l);
                                if (PreferenceUtil.getBoolean(firstLoadFlagKey, true)) {
                                    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_DEX_LOAD, "para", "1");
                                } else {
                                    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_DEX_LOAD, "para", "2");
                                }
                                PreferenceUtil.putBoolean(firstLoadFlagKey, false);
                            }

                            if (!net.jaltador.small.Small.isInstalled(net.jaltador.small.AppBundle.ANDROIDKTV)) {
                                if (TextUtils.isEmpty(libDiagnostics)) {
                                    libDiagnostics = NativeLibDiagnostics.buildDiagnostics(net.jaltador.small.AppBundle.ANDROIDKTV);
                                }
                                ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_DEX_LOAD, "para2", libDiagnostics);
                            }
                            try {

                                instance = (KtvTargetManager) Class.forName("com.zaltatro.ktv.framework.delegate.KtvTargetManagerImpl").getMethod("getInstance").invoke(null);
                                ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_DEX_LOAD, true);
                                KtvUserSession.setKtvLoaded(true);
                                KtvStartup.init(KGCommonApplication.getContext());
                            } catch (Exception e) {
                                if (StorageUtils.getAvailableSystemSizeKb() < 10 * 1024) { //剩余存储空间不足10M
                                    ApmReportHelper.reportE4(ApmDataEnum.APM_KTV_DEX_LOAD, "00", 1, true, invokeClassName);
                                } else if (e instanceof ClassNotFoundException) {
                                    ApmReportHelper.reportE4(ApmDataEnum.APM_KTV_DEX_LOAD, "00", 2, true, invokeClassName);
                                } else if (e instanceof NullPointerException) {
                                    ApmReportHelper.reportE4(ApmDataEnum.APM_KTV_DEX_LOAD, "00", 3, true, invokeClassName);
                                } else if (e instanceof RuntimeException) {
                                    ApmReportHelper.reportE4(ApmDataEnum.APM_KTV_DEX_LOAD, "00", 4, true, invokeClassName);
                                } else {
                                    ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_DEX_LOAD, false);
                                }
                                e.printStackTrace();
                                subscriber.onError(e);

                            } catch (OutOfMemoryError e) {
                                ApmReportHelper.reportE4(ApmDataEnum.APM_KTV_DEX_LOAD, "00", 5, true, invokeClassName);
                                e.printStackTrace();
                                subscriber.onError(e);
                            } catch (NoClassDefFoundError e) {
                                e.printStackTrace();
                                subscriber.onError(e);
                            }
                            ApmReporter.getInstance().endData(ApmDataEnum.APM_KTV_DEX_LOAD, -2l);
                            if (DebugLog.isDebug) DebugLog.log("ktv_load_dex_rx_end");
                        }
                    }
                }
                // A failed load has already sent onError, so returning here stops onNext and
                // onCompleted from following it.
                if (instance == null) {
                    return;
                }
                subscriber.onNext(instance);
                subscriber.onCompleted();
            }

        });

        return observable.subscribeOn(scheduler).filter(new Func1<KtvTargetManager, Boolean>() {
            @Override
            public Boolean call(KtvTargetManager ktvTargetManager) {
                return ktvTargetManager != null;
            }
        });
    }

}

/*
 * Loads the media plugin's module once through reflection and gives each caller a new
 * FanxingMediaModuleWrapper around it. getMediaModuleAsync does the work on the io scheduler and
 * delivers the result on the Android main thread. The module is cached in a static volatile field
 * with double-checked locking on the class, so only the first successful load pays the reflection
 * cost and sends a load report. Later subscriptions reuse the module and mark their wrapper as not
 * a cold boot. A failed load sends the error to the subscriber and leaves the field null, so the
 * next subscription tries again.
 */
package com.zaltatro.fanxing.media.wrapper;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.apm.ApmRecordBuilder;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.plugin.PluginUtil;
import com.zaltatro.fanxing.util.Logger2;

import net.jaltador.small.AppBundle;
import net.jaltador.small.Small;

import java.lang.reflect.Method;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MediaModuleLoader {
    //只加载media模块
    private volatile static IFanxingMediaModule module;
    /**
     * Computed once at class initialisation; copied into isOat on each cold boot and used to
     * choose the reported para value.
     */
    private static boolean isPluginLoaded = PluginUtil.needsPluginReload(AppBundle.ANDROIDFANXINGMEDIA);
    /**
     * Bundle version read at class initialisation and attached to every load report, whether it
     * succeeds or fails.
     */
    public static int pluginVersion = Small.getBundleVersion(AppBundle.ANDROIDFANXINGMEDIA);


    /**
     * Nothing runs until subscription; each subscription repeats the check and builds its own
     * wrapper.
     */
    public static Observable<IFanxingMediaModule> getMediaModuleAsync() {
        return loadMediaModule(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static Observable<IFanxingMediaModule> loadMediaModule(Scheduler scheduler) {
        return Observable.create(new Observable.OnSubscribe<IFanxingMediaModule>() {
                                 @Override
                                 public void call(Subscriber<? super IFanxingMediaModule> subscriber) {
                                     subscribeModule(subscriber);
                                 }

                                 public void subscribeModule(Subscriber<? super IFanxingMediaModule> subscriber) {
                                     // This start time serves both as the load report's start time
                                     // and as the wrapper's call timestamp.
                                     long startMills = SystemClock.elapsedRealtime();
                                     Logger2.error("kuaikai", "FanxingMediaModule init");
                                     // Cold boot means the unsynchronized read found no cached
                                     // module; otherwise isOat stays false.
                                     boolean isColdBoot = module == null;
                                     boolean isOat = false;
                                     if (isColdBoot) {
                                         String para = "1";
                                         isOat = isPluginLoaded;
                                         synchronized (MediaModuleLoader.class) {
                                             // para becomes "1" when isOat is true and "2"
                                             // otherwise, so its initial value is always replaced.
                                             if (isOat) {
                                                 para = "1";
                                             } else {
                                                 para = "2";
                                             }
                                             // Second check under the lock: if two subscriptions
                                             // both saw null, the second to enter finds the module
                                             // set and skips the load and report, though its
                                             // wrapper is still marked as a cold boot.
                                             if (module == null) {
                                                 // The return value is discarded; the call is made
                                                 // only for its effect.
                                                 Small.isInstalled(AppBundle.ANDROIDFANXINGMEDIA);
                                                 Logger2.error("kuaikai", "FanxingMediaModule init time:" + (SystemClock.elapsedRealtime() - KGCommonApplication.mStartTime));
                                                 ApmRecordBuilder helper = new ApmRecordBuilder(ApmDataEnum.APM_FX_MEDIA_PLUGIN_LOAD).setStartTime(startMills);
                                                 try {
                                                     // The implementation is found by name and its static
                                                     // getInstance is invoked with a null receiver. A
                                                     // missing class or method, a failed invocation, or a
                                                     // result that is not an IFanxingMediaModule all land
                                                     // in the catch below.
                                                     Class<?> clazz = Class.forName("com.zaltatro.fanxing.media.delegate.FanxingMediaModuleImpl");
                                                     Method method = clazz.getMethod("getInstance");
                                                     module = (IFanxingMediaModule) method.invoke(null);
                                                     helper.setSuccess(true).addParam("para", para).addParam("pluginVersion", String.valueOf(pluginVersion)).report();
                                                 } catch (Exception e) {
                                                     Logger2.error("kuaikai", "FanxingMediaModule init error:" + e.getMessage());
                                                     // The error reaches the subscriber, and the method
                                                     // returns before any wrapper is emitted. The report
                                                     // classifies the exception and tags it with the same
                                                     // para and version.
                                                     subscriber.onError(e);
                                                     subscriber.onCompleted();
                                                     e.printStackTrace();
                                                     helper.setSuccess(false).addParam("te", "E4").addParam("fs", PluginUtil.classifyError(e)).addParam("para", para).addParam("pluginVersion", String.valueOf(pluginVersion)).report();
                                                     return;
                                                 }
                                             }
                                         }
                                     }
                                     // 使用IFanxingMediaModule接口
                                     FanxingMediaModuleWrapper wrapper = new FanxingMediaModuleWrapper(module);
                                     // The values go onto the wrapper, not the shared module, so
                                     // each subscription's entry calls carry their own timestamp
                                     // and flags.
                                     wrapper.setCallTimeStamp(startMills);
                                     wrapper.setColdBoot(isColdBoot);
                                     wrapper.setOat(isOat);
                                     subscriber.onNext(wrapper);
                                     subscriber.onCompleted();
                                 }
                             }
        ).subscribeOn(scheduler)
                .filter(new Func1<IFanxingMediaModule, Boolean>() {
                    @Override
                    public Boolean call(IFanxingMediaModule m) {
                        return isPresent(m);
                    }

                    public Boolean isPresent(IFanxingMediaModule m) {
                        return m != null;
                    }
                });
    }

    /**
     * Static-only holder; it is never instantiated.
     */
    private MediaModuleLoader() {
    }
}

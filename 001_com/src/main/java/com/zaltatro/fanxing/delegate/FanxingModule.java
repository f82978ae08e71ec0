package com.zaltatro.fanxing.delegate;

import com.zaltatro.fanxing.delegate.wrapper.AbsFanxingModule;

import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Loads the live (fanxing) plug-in, whose entry class is named below, once, and hands it out. When the
 * plug-in can't be loaded, the observables end in that error.
 */
public class FanxingModule {
    static final String PLUGIN_MODULE_CLASS = "com.zaltatro.fanxing.plugin.FanxingPluginModule";

    private static volatile IFanxingTargetWrapperManager manager;

    /** The module, loaded on an io thread the first time. */
    public static Observable<IFanxingTargetWrapperManager> getInstanceAsynchronous() {
        return Observable.defer(new Func0<Observable<IFanxingTargetWrapperManager>>() {
            @Override
            public Observable<IFanxingTargetWrapperManager> call() {
                return getInstanceSynchronous();
            }
        }).subscribeOn(Schedulers.io());
    }

    /** The module, loaded on the calling thread the first time. */
    public static Observable<IFanxingTargetWrapperManager> getInstanceSynchronous() {
        try {
            return Observable.just(load());
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    private static synchronized IFanxingTargetWrapperManager load() throws Exception {
        if (manager == null) {
            final AbsFanxingModule module = (AbsFanxingModule) Class.forName(PLUGIN_MODULE_CLASS).newInstance();
            manager = new IFanxingTargetWrapperManager() {
                @Override
                public AbsFanxingModule getFanxingTargetWrapper() {
                    return module;
                }
            };
        }
        return manager;
    }
}

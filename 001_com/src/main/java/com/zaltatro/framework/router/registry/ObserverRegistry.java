package com.zaltatro.framework.router.registry;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.component.engine.ModuleEngine;
import com.zaltatro.android.kuqun.KuqunCallback;

/**
 * Hands a caller the implementation that a plug-in module provides for a navigator interface
 * (such as the group-chat module's KuqunNavigator), so that the caller needs no compile-time link to
 * the module. The implementations come from the modules that the module engine has loaded.
 */
public class ObserverRegistry {

    private static final String TAG = "ObserverRegistry";
    private static volatile ObserverRegistry instance;

    private ObserverRegistry() {
    }

    public static ObserverRegistry getInstance() {
        if (instance == null) {
            synchronized (ObserverRegistry.class) {
                if (instance == null) {
                    instance = new ObserverRegistry();
                }
            }
        }
        return instance;
    }

    /** The loaded module's implementation of type, or null when no loaded module provides one. */
    public <T> T get(Class<T> type) {
        return ModuleEngine.getInstance().getService(type);
    }

    /**
     * Hands the implementation of type to callback.onSuccess, or calls callback.onError with the
     * type when no loaded module provides one.
     */
    public <T> void register(Class<T> type, KuqunCallback callback) {
        T implementation = get(type);
        if (implementation != null) {
            callback.onSuccess(implementation);
        } else {
            DebugLog.log(TAG, "no module provides " + type.getName());
            callback.onError(type);
        }
    }
}

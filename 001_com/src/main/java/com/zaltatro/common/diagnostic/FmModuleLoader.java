package com.zaltatro.common.diagnostic;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/**
 * Keeps which plug-in modules are loaded. The modules' code is built into the app, so loading one
 * records it and succeeds; reset forgets them all after a module's screen failed to open, so that
 * the next load starts again.
 */
public class FmModuleLoader {

    private static volatile FmModuleLoader instance;

    private final Set<PluginModule> loaded = EnumSet.noneOf(PluginModule.class);

    public static FmModuleLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (FmModuleLoader.class) {
                if (instance == null) {
                    instance = new FmModuleLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the module; false for an unknown (null) module.
     */
    public synchronized boolean loadModule(PluginModule module) {
        if (module == null) {
            return false;
        }
        loaded.add(module);
        return true;
    }

    public synchronized boolean isModuleLoaded(PluginModule module) {
        return module != null && loaded.contains(module);
    }

    public synchronized void reset() {
        loaded.clear();
    }
}

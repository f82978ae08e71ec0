// Stand-in for the module engine that loads the app's plug-in modules and hands out the services
// they register: no plug-in module is loaded here, so it holds no service and callers fall back to
// their own factories.
package com.zaltatro.framework.component.engine;

public class ModuleEngine {

    private static final ModuleEngine INSTANCE = new ModuleEngine();

    public static ModuleEngine getInstance() {
        return INSTANCE;
    }

    /** The implementation a loaded module registered for the service; none is loaded. */
    public <T> T getService(Class<T> service) {
        return null;
    }
}

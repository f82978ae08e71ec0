// Stand-in for the plug-in loader's callback (see AsyncLoader): told whether the kuqun player
// plug-in was loaded.
package com.zaltatro.framework.async;

public interface LoadCallback {

    /** The loaded plug-in's player. */
    void onSuccess(Object player);

    /** The plug-in could not be loaded. */
    void onFailed(Object reason);
}

// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the app's foreground state.
package com.tencent.qmethod.pandoraex.api;

public interface IAppStateManager {
    boolean isAppOnForeground();
}

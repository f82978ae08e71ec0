// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the app's log hook.
package com.tencent.qmethod.pandoraex.api;

public interface ILogger {
    void i(String tag, String message);

    void i(String tag, String message, Throwable throwable);

    void d(String tag, String message);

    void d(String tag, String message, Throwable throwable);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}

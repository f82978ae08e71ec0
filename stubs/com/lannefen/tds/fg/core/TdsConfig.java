// Stand-in for the TDS device-security SDK (not served by a registry): the app's settings for it.
package com.lannefen.tds.fg.core;

public class TdsConfig {

    public interface ExceptionHandler {
        void onException(String message, Throwable throwable);
    }

    public ExceptionHandler exceptionHandler;
}

// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): where the SDK runs its work.
package com.tencent.qmethod.pandoraex.api;

public interface IThreadExecutor {
    void normalThreadExecute(Runnable runnable, long delayMillis);
}

/*
 * Reports whether the app is foreground; AppForegroundTracker implements it.
 */
package com.zaltatro.android.app;

public interface ForegroundStateProvider {

    boolean isForeground();
}

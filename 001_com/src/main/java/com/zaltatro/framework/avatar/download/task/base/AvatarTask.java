package com.zaltatro.framework.avatar.download.task.base;

/**
 * One avatar image download, run on an executor; it can be cancelled, and a delayed task waits
 * until its delay is cleared.
 */
public interface AvatarTask extends Runnable {

    void cancel();

    void setDelayed(boolean delayed);
}

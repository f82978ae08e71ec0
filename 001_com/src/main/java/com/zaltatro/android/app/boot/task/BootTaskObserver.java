package com.zaltatro.android.app.boot.task;

/**
 * What a page that waits for the end of the start-up hears from {@link BootTaskManager}.
 */
public class BootTaskObserver {

    public interface Listener {
        /** The main screen has shown its first frame; deferred start-up work may run now. */
        void onBootFinished();
    }
}

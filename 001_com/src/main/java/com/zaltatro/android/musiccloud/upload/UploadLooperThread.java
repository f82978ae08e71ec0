package com.zaltatro.android.musiccloud.upload;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler thread for the cloud upload queues. Idle handlers added before the thread starts join
 * its message queue as soon as the looper is prepared; later ones join it at once.
 */
public class UploadLooperThread extends HandlerThread {

    private final List<MessageQueue.IdleHandler> pendingIdleHandlers = new ArrayList<>();
    private MessageQueue queue;

    public UploadLooperThread(String name) {
        super(name);
    }

    public void addIdleHandler(MessageQueue.IdleHandler handler) {
        synchronized (pendingIdleHandlers) {
            if (queue == null) {
                pendingIdleHandlers.add(handler);
                return;
            }
        }
        queue.addIdleHandler(handler);
    }

    @Override
    protected void onLooperPrepared() {
        synchronized (pendingIdleHandlers) {
            queue = Looper.myQueue();
            for (MessageQueue.IdleHandler handler : pendingIdleHandlers) {
                queue.addIdleHandler(handler);
            }
            pendingIdleHandlers.clear();
        }
    }
}

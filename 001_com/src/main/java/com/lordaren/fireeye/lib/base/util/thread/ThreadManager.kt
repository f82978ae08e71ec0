/*
 * Lazily starts two background HandlerThreads on first use and hands out their loopers, plus a
 * Handler bound to the default thread. Each looper getter uses double-checked locking on the class
 * object over volatile fields, so concurrent first callers start only one thread per role.
 * defaultHandler relies on defaultThreadLooper: it calls that getter to fill DEFAULT_HANDLER,
 * because the handler is only ever assigned there, inside the lock.
 */
package com.lordaren.fireeye.lib.base.util.thread

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

class ThreadManager {
    companion object {
        @Volatile
        private var DEFAULT_HANDLER_THREAD: HandlerThread? = null

        @Volatile
        private var STACK_LOOPER: Looper? = null

        @Volatile
        private var DEFAULT_HANDLER: Handler? = null

        @Volatile
        private var REPORTER_LOOPER: Looper? = null

        val reporterThreadLooper: Looper
            @JvmStatic
            get() {
                // The unlocked check skips the lock once the looper exists; the second check
                // inside the lock stops a caller that waited on the lock from starting another
                // thread.
                if (REPORTER_LOOPER == null) {
                    synchronized(ThreadManager::class.java) {
                        if (REPORTER_LOOPER == null) {
                            val handlerThread = HandlerThread("RMonitor_Reporter")
                            // The thread must be started before its looper is read, since
                            // HandlerThread.getLooper waits for a started thread to prepare its
                            // looper.
                            handlerThread.start()
                            REPORTER_LOOPER = handlerThread.looper
                        }
                    }
                }
                return REPORTER_LOOPER!!
            }

        val defaultThreadLooper: Looper
            @JvmStatic
            get() {
                // Readers outside the lock test only STACK_LOOPER, so it must stay the last field
                // written, after DEFAULT_HANDLER_THREAD and DEFAULT_HANDLER.
                if (STACK_LOOPER == null) {
                    synchronized(ThreadManager::class.java) {
                        if (STACK_LOOPER == null) {
                            DEFAULT_HANDLER_THREAD = HandlerThread("RMonitor_Default_thread")
                            DEFAULT_HANDLER_THREAD!!.start()
                            val looper = DEFAULT_HANDLER_THREAD!!.getLooper()
                            // The handler is created inside the lock, before the looper it posts
                            // to is published.
                            DEFAULT_HANDLER = Handler(looper)
                            STACK_LOOPER = looper
                        }
                    }
                }
                return STACK_LOOPER!!
            }

        val defaultHandler: Handler?
            @JvmStatic
            get() {
                if (DEFAULT_HANDLER == null) {
                    // Creating the default looper also creates DEFAULT_HANDLER
                    defaultThreadLooper
                }
                // Non-null once defaultThreadLooper has returned, because that getter assigns
                // DEFAULT_HANDLER before publishing STACK_LOOPER.
                return DEFAULT_HANDLER
            }
    }
}

package com.lordaren.fireeye.lib.base.brigde

import java.util.concurrent.CopyOnWriteArrayList

/** Passes the crash module's crashes and ANRs on to the plug-ins that observe them. */
object CrashPublisher {
    private val observers = CopyOnWriteArrayList<CrashObserver>()

    fun registerObserver(observer: CrashObserver) {
        observers.addIfAbsent(observer)
    }

    fun unRegisterObserver(observer: CrashObserver) {
        observers.remove(observer)
    }

    fun publishJavaCrash(crashDesc: CrashDesc) {
        observers.forEach { it.onJavaCrash(crashDesc) }
    }

    fun publishNativeCrash(crashDesc: CrashDesc) {
        observers.forEach { it.onNativeCrash(crashDesc) }
    }

    fun publishAnr(crashDesc: CrashDesc) {
        observers.forEach { it.onAnr(crashDesc) }
    }
}

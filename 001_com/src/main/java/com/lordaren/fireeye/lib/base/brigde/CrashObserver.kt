package com.lordaren.fireeye.lib.base.brigde

/** Told of each crash and ANR that the crash module records. */
interface CrashObserver {
    fun onJavaCrash(crashDesc: CrashDesc)
    fun onNativeCrash(crashDesc: CrashDesc)
    fun onAnr(crashDesc: CrashDesc)
}

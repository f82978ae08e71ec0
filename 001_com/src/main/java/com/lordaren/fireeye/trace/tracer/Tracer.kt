/*
 * Gives tracers a start/stop lifecycle: onStartTrace and onCloseTrace flip a volatile alive flag
 * under the instance lock and call onAlive or onDead only on a real state change, so repeated
 * starts or closes are ignored. Subclasses override these hooks to acquire and release their
 * resources.
 */
package com.lordaren.fireeye.trace.tracer

import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.lifecycle.ProcessUILifecycleOwner

open class Tracer : ITracer {

    private val TAG = "FireEye.TracePlugin"

    @Volatile
    private var isAlive = false

    protected open fun onAlive() {
        FireEyeLog.i(TAG, "[onAlive] ${this.javaClass}")
    }

    protected open fun onDead() {
        FireEyeLog.i(TAG, "[onDead] ${this.javaClass}")
    }

    @Synchronized
    override fun onStartTrace() {
        if (!isAlive) {
            isAlive = true
            onAlive()
        }
    }

    @Synchronized
    override fun onCloseTrace() {
        if (isAlive) {
            isAlive = false
            onDead()
        }
    }

    override fun isAlive(): Boolean {
        return isAlive
    }

    /**
     * Subclasses can override this to answer foreground state without the process-wide lifecycle
     * owner.
     */
    open fun isForeground(): Boolean {
        return ProcessUILifecycleOwner.isProcessForeground()
    }

    open fun onForeground(isForeground: Boolean) {

    }
}

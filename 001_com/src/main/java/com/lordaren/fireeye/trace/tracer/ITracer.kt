package com.lordaren.fireeye.trace.tracer

interface ITracer {

    fun onStartTrace()

    fun onCloseTrace()

    fun isAlive(): Boolean
}

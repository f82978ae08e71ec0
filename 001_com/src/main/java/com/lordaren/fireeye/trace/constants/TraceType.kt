package com.lordaren.fireeye.trace.constants

/**
 * What a stack report is about; value goes into the report as its stack_type.
 */
enum class TraceType(val value: Int) {

    /** a main-thread message ran past the ANR window (5 s) */
    ANR(1),

    /** a main-thread message ran past the lag window (2 s) */
    LAG(2),

    /** a main-thread message ran past the slow-method threshold */
    EVIL_METHOD(3),

    /** an idle handler of the main thread ran past its threshold */
    IDLE_HANDLER_LAG(4)
}

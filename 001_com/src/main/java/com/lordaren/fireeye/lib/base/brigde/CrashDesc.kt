package com.lordaren.fireeye.lib.base.brigde

/** One crash or ANR as the crash module recorded it. */
class CrashDesc(
    val exceptionUuid: String?,
    val exceptionType: String?,
    val exceptionMsg: String?,
    val exceptionStack: String?
)

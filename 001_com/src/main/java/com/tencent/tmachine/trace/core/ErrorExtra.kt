package com.tencent.tmachine.trace.core

/**
 * An error code with an optional extra message.
 */
data class ErrorExtra(val code: Int, val extraMsg: String? = null)

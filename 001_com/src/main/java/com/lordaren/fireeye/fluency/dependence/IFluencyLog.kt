/*
 * Logging contract with five levels. Each level takes a tag and a message, with an optional
 * throwable, and FluencyLog calls whichever implementation the configuration supplies.
 */
package com.lordaren.fireeye.fluency.dependence

interface IFluencyLog {
    fun d(tag: String, msg: String)
    fun d(tag: String, msg: String, tr: Throwable)
    fun v(tag: String, msg: String)
    fun v(tag: String, msg: String, tr: Throwable)
    fun w(tag: String, msg: String)
    fun w(tag: String, msg: String, tr: Throwable)
    fun i(tag: String, msg: String)
    fun i(tag: String, msg: String, tr: Throwable)
    fun e(tag: String, msg: String)
    fun e(tag: String, msg: String, tr: Throwable)
}

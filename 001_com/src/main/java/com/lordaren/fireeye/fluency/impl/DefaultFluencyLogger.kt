/*
 * Fulfils IFluencyLog with empty bodies for every level and both overloads, with and without a
 * Throwable, so nothing routed through it produces output or side effects.
 */
package com.lordaren.fireeye.fluency.impl

import com.lordaren.fireeye.fluency.dependence.IFluencyLog

/**
 * Logger that drops every message.
 */
internal class DefaultFluencyLogger : IFluencyLog {
    override fun v(tag: String, msg: String) {
    }

    override fun v(tag: String, msg: String, tr: Throwable) {
    }

    override fun d(tag: String, msg: String) {
    }

    override fun d(tag: String, msg: String, tr: Throwable) {
    }

    override fun i(tag: String, msg: String) {
    }

    override fun i(tag: String, msg: String, tr: Throwable) {
    }

    override fun w(tag: String, msg: String) {
    }

    override fun w(tag: String, msg: String, tr: Throwable) {
    }

    override fun e(tag: String, msg: String) {
    }

    override fun e(tag: String, msg: String, tr: Throwable) {
    }
}

/*
 * Static logging front end that sends each level, with or without a throwable, to the logger
 * supplied by the installed configuration. It puts a fixed prefix before every tag so all of this
 * module's messages share one tag namespace.
 */
package com.lordaren.fireeye.fluency.dependence

import com.lordaren.fireeye.fluency.framework.FluencyModule

class FluencyLog {

    companion object {
        private const val PREFIX = "Fluency#"
        /**
         * This is read once, when the companion first loads, so FluencyModule.init must have run
         * before any log call or config() throws. A configuration set later does not change this
         * logger.
         */
        private val logger: IFluencyLog = FluencyModule.config().getLogger()

        @JvmStatic
        fun d(tag: String, msg: String) {
            // For example, tag "Module" is logged as "Fluency#Module".
            logger.d(PREFIX + tag, msg)
        }

        @JvmStatic
        fun d(tag: String, msg: String, tr: Throwable) {
            logger.d(PREFIX + tag, msg, tr)
        }

        @JvmStatic
        fun v(tag: String, msg: String) {
            logger.v(PREFIX + tag, msg)
        }

        @JvmStatic
        fun v(tag: String, msg: String, tr: Throwable) {
            logger.v(PREFIX + tag, msg, tr)
        }

        @JvmStatic
        fun w(tag: String, msg: String) {
            logger.w(PREFIX + tag, msg)
        }

        @JvmStatic
        fun w(tag: String, msg: String, tr: Throwable) {
            logger.w(PREFIX + tag, msg, tr)
        }

        @JvmStatic
        fun i(tag: String, msg: String) {
            logger.i(PREFIX + tag, msg)
        }

        @JvmStatic
        fun i(tag: String, msg: String, tr: Throwable) {
            logger.i(PREFIX + tag, msg, tr)
        }

        @JvmStatic
        fun e(tag: String, msg: String) {
            logger.e(PREFIX + tag, msg)
        }

        @JvmStatic
        fun e(tag: String, msg: String, tr: Throwable) {
            logger.e(PREFIX + tag, msg, tr)
        }
    }
}

/*
 * Routes all tagged log calls through one replaceable IFireEyeLog delegate and adds a fixed prefix
 * to each tag, so the library's output can be filtered as a group. The delegate starts as
 * DefaultFireEyeLog, and setFireEyeLog swaps it for every later call. printErrStackTrace stands
 * apart and writes straight to android.util.Log.
 */
package com.lordaren.fireeye.lib.base

import android.util.Log
import com.lordaren.fireeye.lib.base.api.IFireEyeLog
import com.lordaren.fireeye.lib.base.impl.DefaultFireEyeLog

class FireEyeLog {
    companion object {
        /**
         * Every level method below reads this field; a replacement takes effect on the next call,
         * and earlier messages are not replayed to the new delegate.
         */
        private var fireEyeLogImpl: IFireEyeLog = DefaultFireEyeLog()
        private const val PREFIX = "FireEyeLog#"
        /**
         * 设置自定义实现类<br/>
         *     1. 可捕获日志参数的自定义类：自行写入文件<br/>
         *     2. 其他业务日志写入策略自定义类：自行实现业务定制的日志策略
         */
        @JvmStatic
        fun setFireEyeLog(delegate: IFireEyeLog){
            fireEyeLogImpl = delegate
        }

        @JvmStatic
        fun d(tag: String, msg: String){
            // The prefix goes in front of the tag, so tag "DB" reaches the delegate as
            // "FireEyeLog#DB"; every level and overload does the same.
            fireEyeLogImpl.d(PREFIX + tag, msg)
        }

        @JvmStatic
        fun d(tag: String, msg: String, tr: Throwable){
            fireEyeLogImpl.d("$PREFIX$tag", msg, tr)
        }

        @JvmStatic
        fun v(tag: String, msg: String){
            fireEyeLogImpl.v(PREFIX + tag, msg)
        }

        @JvmStatic
        fun v(tag: String, msg: String, tr: Throwable){
            fireEyeLogImpl.v(PREFIX + tag, msg, tr)
        }

        @JvmStatic
        fun w(tag: String, msg: String){
            fireEyeLogImpl.w(PREFIX + tag, msg)
        }

        @JvmStatic
        fun w(tag: String, msg: String, tr: Throwable){
            fireEyeLogImpl.w(PREFIX + tag, msg, tr)
        }

        @JvmStatic
        fun i(tag: String, msg: String){
            fireEyeLogImpl.i(PREFIX + tag, msg)
        }

        @JvmStatic
        fun i(tag: String, msg: String, tr: Throwable){
            fireEyeLogImpl.i(PREFIX + tag, msg, tr)
        }

        @JvmStatic
        fun e(tag: String, msg: String){
            fireEyeLogImpl.e(PREFIX + tag, msg)
        }

        @JvmStatic
        fun e(tag: String, msg: String, tr: Throwable){
            fireEyeLogImpl.e(PREFIX + tag, msg, tr)
        }

        /**
         * 异常打印
         *
         * @param TAG            日志标签
         * @param e              异常对象
         * @param messageFormat  异常描述格式
         * @param params         参数
         */
        fun printErrStackTrace(TAG: String?, e: Throwable?, messageFormat: String?, vararg params: Any) {
            var message = messageFormat
            // Formatting happens only when params are given, so a format string with no params is
            // logged as written; messageFormat must be non-null whenever params are present.
            if (params.isNotEmpty()) {
                message = String.format(messageFormat!!, *params)
            }
            // Skips both the delegate and the tag prefix; a null message is logged as an empty
            // string ahead of the stack trace.
            Log.e(TAG, "${message ?: ""}  ${Log.getStackTraceString(e)}")
        }
    }
}

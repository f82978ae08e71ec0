/*
 * Base for report controllers. Subclasses decide whether a call is reported and give a name. The
 * base builds tokens from module, API name, scene and strategy, and holds added tokens until they
 * are consumed.
 */
package com.tencent.qmethod.monitor.report.sample.controller

import com.tencent.qmethod.pandoraex.api.Rule
import com.tencent.qmethod.pandoraex.core.StringBuilderThreadLocal
import java.util.concurrent.CopyOnWriteArrayList

abstract class AbsReportController {

    companion object {

        private val STRING_BUILDER_THREAD_LOCAL =
            StringBuilderThreadLocal(64)

    }

    private val tokenList: CopyOnWriteArrayList<String> = CopyOnWriteArrayList<String>()

    /**
     * 是否需要将本次调用上报
     */
    abstract fun isNeedReport(module: String, apiName: String, rule: Rule): Boolean

    abstract fun getName(): String

    fun getToken(module: String, apiName: String, rule: Rule): String {
        val sb = STRING_BUILDER_THREAD_LOCAL.get()
        val token = (sb ?: StringBuilder()).append(module).append(apiName).append(rule.scene).append(rule.strategy)
            .toString()
        // The thread's builder is dropped after use, so its appended text does not carry into the
        // next token built on this thread.
        STRING_BUILDER_THREAD_LOCAL.remove()
        return token
    }

    fun addToken(token: String) {
        tokenList.add(token)
    }

    fun consumerToken(token: String): Boolean {
        // Returns true only if the token was present, and removes just one matching entry, so a
        // token added twice must be consumed twice.
        return tokenList.remove(token)
    }
}

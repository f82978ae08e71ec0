package com.lordaren.fireeye.lib.base.report

import com.lordaren.fireeye.lib.base.plugin.Plugin
import org.json.JSONObject

/**
 * Issue fields are all settable or given at construction except plugin and reportCallback.
 */
class Issue(
    var perfType: String,
    var perfName: String,
    val content: JSONObject,
    val files: List<IssueFile>?,
    var extra: Extra? = null,
    var sourceVia: String = "",
    var sourceViaVer: String = "",
    val cosFiles: List<CosFile>? = null,
    val customData: Map<String, String>? = null
) {
    /**
     * Not constructor parameters, so both stay null until a caller assigns them.
     */
    var plugin: Plugin? = null
    var reportCallback: IReporter.ReportCallback? = null

}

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

    /** The plug-in that uploads the cos files, where one is named. */
    var uploadPlugin: String? = null

    /**
     * The memory module's form: type and tag are the perf type and name, the business or event
     * info the custom data, and the issue's source and version its source via and version. Its
     * files are a Collection, so a call that fits both forms (four arguments) takes the first.
     */
    constructor(
        type: String,
        tag: String,
        content: JSONObject,
        files: Collection<IssueFile>? = null,
        extra: Extra? = null,
        uploadPlugin: String? = null,
        cosFile: List<CosFile>? = null,
        businessInfo: Map<String, String>? = null,
        eventInfo: Map<String, String>? = null,
        issueSource: String = "",
        issueVersion: String = ""
    ) : this(type, tag, content, files?.toList(), extra, issueSource, issueVersion, cosFile, businessInfo ?: eventInfo) {
        this.uploadPlugin = uploadPlugin
    }

}

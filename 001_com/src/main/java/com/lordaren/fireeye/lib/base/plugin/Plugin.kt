/*
 * Gives plugins a base that registers them for process foreground changes and turns an Issue into
 * a ReportData sent through ReportMachine. reportIssue gathers perf info, attachments, user and
 * device ids, a JSON map of device and app values and the content, then sends the report. Big
 * files listed as cosFiles get an empty local placeholder attached and are uploaded separately
 * under the report's uuid. Global.app must be set before reporting.
 */
package com.lordaren.fireeye.lib.base.plugin

import android.app.Application
import android.content.Context
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.cosupload.CosUpload
import com.lordaren.fireeye.lib.base.lifecycle.ProcessUILifecycleOwner
import com.lordaren.fireeye.lib.base.lifecycle.listeners.IAppForeground
import com.lordaren.fireeye.lib.base.report.CosFile
import com.lordaren.fireeye.lib.base.report.Extra
import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.lib.base.report.IssueFile
import com.lordaren.fireeye.lib.base.report.ReportData
import com.lordaren.fireeye.lib.base.report.ReportMachine
import com.lordaren.fireeye.lib.base.util.DeviceInfo
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder

abstract class Plugin : IAppForeground, IPlugin {
    companion object {
        private const val TAG = "Plugin"
    }

    override fun onForeground(isForeground: Boolean) {
    }

    override fun isSupport(): Boolean {
        return true
    }

    /**
     * Registers this plugin so onForeground gets called; a subclass overriding init needs
     * super.init to keep this registration.
     */
    override fun init(app: Application) {
        ProcessUILifecycleOwner.addListener(this)
    }

    override fun reportIssue(issue: Issue) {
        // Fails fast before anything is built or sent.
        Global.app ?: throw RuntimeException("Global.app must be not null")

        issue.plugin = this

        // 公共参数
        val perfType = issue.perfType
        val sourceVia = issue.sourceVia
        val sourceViaVer = issue.sourceViaVer
        val perfName = issue.perfName

        val data = ReportData()
        data.params["key_fire_eye_perf_pbi"] = ReportData.generatePerfPluginBaseInfo(
            perfType, sourceVia, sourceViaVer, perfName
        )

        // Copies issue.files, or starts empty when it is null, so the placeholders added below
        // leave the issue's own list unchanged.
        val attachFileList = ArrayList(issue.files.orEmpty())

        // 处理cosFile，给每个cosFile创建一个占位文件
        issue.cosFiles?.forEach { cosFile ->
            val placeHolderFile = getPlaceHolderFile(cosFile)

            // Null only without Global.app; such a cosFile gets no attachment but is still
            // uploaded below.
            if (placeHolderFile != null) {
                if (!placeHolderFile.exists()) {
                    // Creation errors are swallowed, so the path is attached even if the file
                    // could not be made.
                    runCatching {
                        placeHolderFile.parentFile?.mkdirs()
                        placeHolderFile.createNewFile()
                    }
                }

                // For example, /x/trace.zip reported at 1234 ms gets placeholder
                // cosPlaceHolder/trace.zip-1234, attached as bigfile_trace.zip.
                val fileName = "bigfile_${File(cosFile.filePath).name}"
                attachFileList.add(
                    IssueFile(
                        fileName,
                        placeHolderFile.absolutePath
                    )
                )

                FireEyeLog.i(
                    TAG,
                    "[cosUpload] fileName=$fileName, placeHolderFile=$placeHolderFile"
                )
            }
        }

        // Set only when there is at least one file or placeholder.
        if (attachFileList.isNotEmpty()) {
            // 以文件形式上传
            data.params["key_fire_eye_af"] =
                ReportData.generatePerfAttachData(attachFileList)
        }
        data.params["key_fire_eye_ui"] = Global.comInfo.userId
        data.params["key_fire_eye_di"] = Global.comInfo.deviceId
        insertValueMapCommonParams(issue.extra, data, issue.customData)
        data.params["key_fire_eye_perf_cd"] = issue.content

        // The report is handed over before the uploads start, and each upload reuses data.uuid to
        // tie its file to this report.
        ReportMachine.reportNow(data, issue.reportCallback)

        // 上传cosFile
        issue.cosFiles?.forEach { cosFile ->
            CosUpload.upload(
                File(cosFile.filePath),
                cosFile.bizDomain,
                data.uuid,
                object : CosUpload.UploadListener {
                    override fun onResponse(response: CosUpload.UploadResponse) {
                        FireEyeLog.i(
                            TAG,
                            "[cosUpload] cosFile=$cosFile, isSuccess=${response.isSuccess}, response=$response"
                        )
                    }
                }
            )
        }
    }

    /**
     * Stores under key_fire_eye_vm a JSON object of device and app values, crash and perf ids from
     * extra, and custom entries.
     */
    protected fun insertValueMapCommonParams(
        extra: Extra?, reportData: ReportData, customData: Map<String, String>? = null
    ) {
        // Values are made strings by concatenating with an empty string, so a null field is stored
        // as the text null.
        reportData.params.put("key_fire_eye_vm", JSONObject().apply {
            // 扩展Tag信息
            put("A9", "" + DeviceInfo.getRamAvailSize())
            put("A11", "" + DeviceInfo.getRomAvailSize())
            put("A10", "" + DeviceInfo.getFreeSdCard())
            put("A23", "" + Global.comInfo.appVersion)
            put("A7", "" + Global.comInfo.brand)
            put("A6", "" + Global.comInfo.cpuName)
            put("A5", "" + Global.comInfo.cpuType)
            put("A22", "" + Global.comInfo.deviceId)
            put("A2", "" + Global.comInfo.totalRom)
            put("A1", "" + Global.comInfo.totalRam)
            put("A24", "" + Global.comInfo.osVersion)
            put("A17", "" + Global.comInfo.totalSdcard)
            put("A25", "" + Global.comInfo.deviceId)
            put("A15", "" + Global.comInfo.countryName)
            put("A13", "" + Global.comInfo.isRoot)
            put("A34", "" + Global.comInfo.processName)
            if (null != Global.comInfo.rdmUuid) {
                put("productIdentify", "" + Global.comInfo.rdmUuid)
            }
            put("F08", "" + Global.comInfo.manifestVersionName)
            put("F09", "" + Global.comInfo.manifestVersionCode)
            // 1 only for true; false or null give 0.
            put("is_64bit", "" + (if (Global.comInfo.is64Bit == true) "1" else "0"))
            // If encoding romId throws, A26 is left out and the error is logged, while the
            // remaining keys are still added.
            runCatching {
                put("A26", "" + URLEncoder.encode(Global.comInfo.romId, "utf-8"))
            }.onFailure {
                FireEyeLog.e(TAG, "[insertValueMapCommonParams] err=", it)
            }

            extra?.crashId?.let {
                put("crash_id", it)
            }

            extra?.perfId?.let {
                put("last_perf_id", it)
            }

            // Each key gets a prefix, e.g. scene becomes C03_scene.
            customData?.keys?.forEach { k ->
                put("C03_$k", customData[k])
            }
        })
    }

    open fun isForeground(): Boolean {
        return ProcessUILifecycleOwner.isProcessForeground()
    }

    /**
     * 生成占位文件路径，应用未初始化时返回null
     */
    private fun getPlaceHolderFile(cosFile: CosFile): File? {
        // getDir gives the app-private fireeye directory; without Global.app there is no
        // placeholder.
        val fireEyeFilesDir = Global.app?.getDir("fireeye", Context.MODE_PRIVATE) ?: return null
        val placeHolderDir = File(fireEyeFilesDir, "cosPlaceHolder")

        // The millisecond suffix keeps names distinct when one file is reported repeatedly, except
        // within the same millisecond.
        val time = System.currentTimeMillis()
        val name = File(cosFile.filePath).name + "-" + time

        return File(placeHolderDir, name)
    }
}

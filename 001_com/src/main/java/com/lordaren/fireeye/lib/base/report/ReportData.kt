/*
 * Holds one report as a JSON params object plus a random uuid, a creation time and a database id,
 * and copies it into a PerformanceUpload for sending. The two generate helpers build the plug-in
 * base info object and the attachment array whose field names fillPerformanceUpload reads back
 * under the matching KEY_ constants. Only keys present in params are copied, so other upload
 * fields are left as they were. ReportMachine reads the same attachment entries to delete the
 * files once a report is finished with.
 */
package com.lordaren.fireeye.lib.base.report

import android.content.Context
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.protocol.fireeye.Attachment
import com.lordaren.fireeye.lib.base.protocol.fireeye.PerformanceUpload
import com.lordaren.fireeye.lib.base.util.Utils
import kotlin.jvm.JvmStatic
import kotlin.jvm.Throws
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID

/**
 * Only params is a constructor property, so equals, hashCode, toString and copy cover params
 * alone; a copy runs the initializers again and gets a fresh uuid and occurTime and a dbId of -1.
 */
data class ReportData(
    var params: JSONObject = JSONObject()
) {

    /**
     * Becomes the upload's perfuid, so two ReportData objects with equal params still go out under
     * different ids.
     */
    var uuid: String = UUID.randomUUID().toString()
    var occurTime: Long = System.currentTimeMillis()

    /** 对应数据库中的id  */
    var dbId: Int = -1

    companion object {

        // 表示上报数据的key
        const val KEY_PERF_DEVICE_ID = "key_fire_eye_di"
        const val KEY_PERF_USER_ID = "key_fire_eye_ui"
        const val KEY_PERF_PLUGIN_BASE_INFO = "key_fire_eye_perf_pbi"
        const val KEY_PERF_VALUE_MAP = "key_fire_eye_vm"
        const val KEY_PERF_USER_MAP = "key_fire_eye_um"
        const val KEY_PERF_CUSTOM_DATA = "key_fire_eye_perf_cd"
        const val KEY_PERF_ATTACH_FILE = "key_fire_eye_af" //[{fileName,filePath}]

        /**
         * get* calls throw JSONException when a present key holds the wrong type or the base info
         * lacks any of its four fields, and fields already set stay set, so a half-filled upload
         * can result; mergeCount is set to 1 in every case.
         */
        @JvmStatic
        fun fillPerformanceUpload(
            context: Context,
            performanceUpload: PerformanceUpload,
            reportData: ReportData
        ) {

            // Perf基础数据
            if (reportData.params.has(KEY_PERF_PLUGIN_BASE_INFO)) {
                val perfBaseJson = reportData.params.getJSONObject(KEY_PERF_PLUGIN_BASE_INFO)
                performanceUpload.type = perfBaseJson.getString("type")
                performanceUpload.sourceVia = perfBaseJson.getString("sourceVia")
                performanceUpload.sourceViaVer = perfBaseJson.getString("sourceViaVer")
                performanceUpload.perfName = perfBaseJson.getString("perfName")
            }

            performanceUpload.perfuid = reportData.uuid
            FireEyeLog.d("ReportData", "perfuid:" + performanceUpload.perfuid)
            performanceUpload.mergeCount = 1

            if (reportData.params.has(KEY_PERF_USER_ID)) {
                performanceUpload.userid = reportData.params.getString(KEY_PERF_USER_ID)
            }

            if (reportData.params.has(KEY_PERF_DEVICE_ID)) {
                performanceUpload.deviceId = reportData.params.getString(KEY_PERF_DEVICE_ID)
            }

            // 附件
            if (reportData.params.has(KEY_PERF_ATTACH_FILE)) {
                // The list is replaced even when the array is empty, giving empty rather than
                // absent attaches; an entry whose zip encoding returns null is skipped, so three
                // entries with one null give two attachments.
                performanceUpload.attaches = java.util.ArrayList<Attachment>()
                val attachJsonArr = reportData.params.getJSONArray(KEY_PERF_ATTACH_FILE)
                if (attachJsonArr.length() > 0) {
                    val length = attachJsonArr.length()
                    for (i in 0 until length) {
                        val fileJO = attachJsonArr.getJSONObject(i)
                        val fileName = fileJO.getString("fileName")
                        val filePath = fileJO.getString("filePath")
                        val af = Utils.encodeZipAttachment(fileName, context, filePath)
                        if (af != null) {
                            performanceUpload.attaches.add(af)
                        }
                    }
                }
            }

            // valueMap
            if (reportData.params.has(KEY_PERF_VALUE_MAP)) {
                val valueMap = HashMap<String, String>()
                performanceUpload.valueMap = valueMap
                val valueJO = reportData.params.getJSONObject(KEY_PERF_VALUE_MAP)
                if (valueJO.length() > 0) {
                    val keys = valueJO.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // optString turns non-string values into text, so an entry of cost 12
                        // becomes the string "12".
                        performanceUpload.valueMap[key] = valueJO.optString(key)
                    }
                }
            }

            // userMap
            if (reportData.params.has(KEY_PERF_USER_MAP)) {
                val userMap = HashMap<String, String>()
                performanceUpload.userMap = userMap
                val userJO = reportData.params.getJSONObject(KEY_PERF_USER_MAP)
                if (userJO.length() > 0) {
                    val keys = userJO.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // Same copy rule as the value map: a present but empty object still leaves
                        // an empty, non-null userMap.
                        performanceUpload.userMap[key] = userJO.optString(key)
                    }
                }
            }

            // custom data
            if (reportData.params.has(KEY_PERF_CUSTOM_DATA)) {
                // The custom data object is sent as its JSON text in UTF-8 bytes, not as a map.
                val customData = reportData.params.getJSONObject(KEY_PERF_CUSTOM_DATA).toString()
                performanceUpload.moreInfo = customData.toByteArray(Charsets.UTF_8)
            }

        }

        /**
         * 生成PerfBaseJsonData
         * @param type plugin type
         * @param sourceVia plugin via
         * @param sourceViaVer plugin via ver
         * @param perfName 发生异常的方法名，由各插件自定义;耗时的指标，由各插件自定义，比如startup
         * @return perfBaseJson
         * @throws JSONException
         */
        @Throws(JSONException::class)
        @JvmStatic
        fun generatePerfPluginBaseInfo(
            type: String,
            sourceVia: String,
            sourceViaVer: String,
            perfName: String
        ): JSONObject {
            // These four field names are the ones fillPerformanceUpload reads with getString, so
            // leaving any of them out makes that call throw.
            val perfBaseJson = JSONObject()
            perfBaseJson.put("type", type)
            perfBaseJson.put("sourceVia", sourceVia)
            perfBaseJson.put("sourceViaVer", sourceViaVer)
            perfBaseJson.put("perfName", perfName)
            return perfBaseJson
        }

        @Throws(JSONException::class)
        @JvmStatic
        fun generatePerfAttachData(files: List<IssueFile>): JSONArray {
            // Each entry carries fileName and filePath, the names read back by
            // fillPerformanceUpload and ReportMachine.deleteAttachFiles; an empty list gives an
            // empty array.
            val attachJSONArray = JSONArray()
            files.forEach { file ->
                val attTmp = JSONObject()
                attTmp.put("fileName", file.fileName)
                attTmp.put("filePath", file.filePath)
                attachJSONArray.put(attTmp)
            }
            return attachJSONArray
        }
    }
}

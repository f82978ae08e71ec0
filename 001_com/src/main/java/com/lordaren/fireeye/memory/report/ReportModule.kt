/*
 * Packages memory-analysis output and hands it to the memory plugin as an Issue. start zips an
 * optional hprof file and the result directory. It then reports a stripped dump as type 22 when
 * analysis is off, and otherwise reports type 02 with the directory zip and any full dump. It
 * always removes the directory and its zip afterwards. checkHprofUpload later re-reports stripped
 * dump zips found in baseDir when the device is on WiFi.
 */
package com.lordaren.fireeye.memory.report

import android.text.TextUtils
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.cosupload.BizDomain
import com.lordaren.fireeye.lib.base.report.CosFile
import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.lib.base.report.IssueFile
import com.lordaren.fireeye.lib.base.util.NetworkUtil
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.analysis.AnalysisResult
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.util.FileUtil
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.postDelay
import org.json.JSONObject
import java.io.File

class ReportModule {
    fun start(dir: String, analysisResult: AnalysisResult?) {
        MLog.i(TAG, "start upload $dir, hprof:${analysisResult?.hprofFilePath}, analysisHprof:${MemoryManager.config.analysisHprof}")
        //zip原始文件
        var path: String? = null
        var hprofZip: String? = null
        // True whenever a non-empty hprof existed, even when zipping it then failed and hprofZip
        // stayed null.
        val hasHprofFile = if (analysisResult?.hprofFilePath.isNullOrEmpty()) {
            false
        } else {
            val hprofFile = File(analysisResult!!.hprofFilePath!!)
            if (hprofFile.exists() && hprofFile.length() > 0) {
                try {
                    // The name becomes java_dump_strip_<millis>.zip or java_dump_<millis>.zip;
                    // checkHprofUpload picks up only the first form.
                    val dumpZipPrefix = if (!MemoryManager.config.analysisHprof) {
                        STRIP_DUMP_ZIP_PREFIX
                    } else {
                        DUMP_ZIP_PREFIX
                    }
                    hprofZip = FileUtil.zipFile(analysisResult.hprofFilePath!!, "$dumpZipPrefix${System.currentTimeMillis()}.zip")
                } catch (ignore: Throwable) {
                    hprofZip = null
                    MLog.e(TAG, "zip hprof fail", ignore)
                } finally {
                    // The raw hprof is deleted whether or not zipping succeeded, so only its zip,
                    // if any, remains.
                    hprofFile.delete()
                }
                true
            } else {
                false
            }
        }
        MLog.i(TAG, "hasHprofFile:$hasHprofFile, hprofZip:$hprofZip")
        try {
            path = FileUtil.zip(dir)
        } catch (e: Exception) {
            MLog.e(TAG, "zip fail", e)
        }

        // Either archive is enough to continue; with neither, nothing is reported and
        // onStartUpload is never fired.
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(hprofZip)) {
            MLog.e(TAG, "path and hprofZip fail")
            return
        }

        // An empty path yields File(""), which does not exist, so the next check passes only if
        // the hprof zip was made.
        val file = File(path.orEmpty())
        if (!(file.exists() && file.length() > 0) && TextUtils.isEmpty(hprofZip)) {
            MLog.e(TAG, "upload fail! file error")
            return
        }
        MLog.i(TAG, "upload file size ${file.length()}")
        MemoryEvent.onStartUpload()
        try {
            //实际上报hprof文件
            if (hasHprofFile && !MemoryManager.config.analysisHprof) {
                //裁剪后的hprof文件
                if (!TextUtils.isEmpty(hprofZip) && File(hprofZip!!).exists()) {
                    MLog.i(TAG, "add strip cos file, hprof zip:$hprofZip")
                    // Only the stripped hprof zip is attached here, and if that zip is missing no
                    // issue is sent, though onUploadResult still runs.
                    MemoryManager.memoryPlugin?.reportIssue(Issue(
                        type = "22",
                        tag = "leak",
                        content = JSONObject(),
                        files = null,
                        uploadPlugin = "dump",
                        cosFile = arrayListOf(CosFile(BizDomain.MEMORY_DUMP, hprofZip)),
                        businessInfo = MemoryEvent.attachBusinessInfo()
                    ))
                }
            } else {
                // Taken when no hprof was given or when analysis is on; any hprof zip goes in as a
                // Leak cos file and the directory zip as the issue file.
                val uploadFiles = if (hasHprofFile) {
                    //全量的hprof文件
                    MLog.i(TAG, "add cos file, hprof zip:$hprofZip")
                    val cosFiles = ArrayList<CosFile>()
                    if (!TextUtils.isEmpty(hprofZip) && File(hprofZip!!).exists()) {
                        cosFiles.add(CosFile(BizDomain.Leak, hprofZip))
                    }
                    cosFiles
                } else {
                    ArrayList<CosFile>()
                }
                MemoryManager.memoryPlugin?.reportIssue(Issue(
                    type = "02",
                    tag = "memory_leak",
                    content = JSONObject(),
                    files = if (path.isNullOrEmpty()) null else listOf(IssueFile(file.name, file.absolutePath)),
                    uploadPlugin = "dump",
                    cosFile = uploadFiles,
                    businessInfo = MemoryEvent.attachBusinessInfo()
                ))
            }
            MLog.i(TAG, "reportIssue end")
            MemoryEvent.onUploadResult()
        } catch (e: Throwable) {
            MLog.e(TAG, "onResponse onFailure -> ", e)
            // Reached on the failure path as well, so a thrown report still produces an upload
            // result event.
            MemoryEvent.onUploadResult()
        } finally {
            // Runs after success or failure: the source directory and the directory zip are
            // removed, while the hprof zip is not touched here.
            FileUtil.removeFolder(File(dir))
            //上传完删除文件
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * 在WiFi下，重新上传目录中已生成的裁剪hprof压缩文件
     */
    fun checkHprofUpload() {
        // Runs after a 5-second delay and only on WiFi; each matching file is reported but not
        // deleted here.
        postDelay({
            if (NetworkUtil.isWifiNetwork(Global.app)) {
                MLog.i(TAG, "[checkHprofUpload] isWifiNetwork, check hprof upload")
                val dirFile = File(baseDir)
                // A name like java_dump_<millis>.zip fails the prefix test because the text after
                // java_dump_ is digits, not strip_.
                dirFile.listFiles()?.forEach { file ->
                    if (file.length() > 0L
                        && file.name.startsWith(STRIP_DUMP_ZIP_PREFIX)
                        && "zip" == file.extension
                    ) {
                        MLog.i(TAG, "[checkHprofUpload] upload file:${file.absolutePath}")
                        val uploadFiles = ArrayList<CosFile>()
                        uploadFiles.add(CosFile(BizDomain.MEMORY_DUMP, file.absolutePath))
                        MemoryManager.memoryPlugin?.reportIssue(Issue(
                            type = "22",
                            tag = "leak",
                            content = JSONObject(),
                            files = null,
                            uploadPlugin = "dump",
                            cosFile = uploadFiles,
                            businessInfo = MemoryEvent.attachBusinessInfo()
                        ))
                    }
                }
            } else {
                MLog.i(TAG, "[checkHprofUpload] not Wifi network.")
            }
        }, 5000L)
    }

    companion object {
        private const val TAG = "ReportModule"
        private const val DUMP_ZIP_PREFIX = "java_dump_"
        private const val STRIP_DUMP_ZIP_PREFIX = "java_dump_strip_"
        /**
         * Recomputed on every read from Constants.Disk.cacheDir.
         */
        val baseDir: String
            get() = Constants.Disk.cacheDir + File.separator + "memory"
    }
}

/*
 * Records diagnostics after a crash and uploads them on a later run. onCrashHappen matches the
 * crash message against fixed substrings and, for three kinds of OOM, writes a thread list, an fd
 * list or a forked heap dump into a per-type directory, together with an oom_info.json of
 * key:value lines. checkAndroidUploadOOMFile later schedules uploadOOMFileWhenNeed, which scans
 * the report base directory for folders whose names end with OOM_DIR_SUFFIX. For each folder it
 * reads the keys back through readCrashUUID, zips the folder, reports it through uploadOOMFile and
 * deletes it, so the info-file writers and readCrashUUID must keep the same line format.
 */
package com.lordaren.fireeye.memory

import com.kwai.koom.javaoom.hprof.ForkStripHeapDumper
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.cosupload.BizDomain
import com.lordaren.fireeye.lib.base.report.CosFile
import com.lordaren.fireeye.lib.base.report.Extra
import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.lib.base.report.IssueFile
import com.lordaren.fireeye.lib.base.util.NetworkUtil
import com.lordaren.fireeye.memory.analysis.AnalysisResult
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.report.ReportModule
import com.lordaren.fireeye.memory.util.FileUtil
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.MemoryUtil
import com.lordaren.fireeye.memory.util.postDelay
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

/**
 * 处理各种容易产生OOM的crash, 保存一些分析数据
 * 包括:dalvik超限、创建线程超过数量限制、创建jni失败
 * Process of OOM-Crash,Save some analysis files
 */
object OOMHandler {

    private const val TAG = "OOMHandler"

    /**
     * Substrings looked for in the crash message; the dalvik case needs both OOM_DALVIK1 and
     * OOM_DALVIK2, and the thread cases need OOM_PTHREAD_CREATE plus one of the two limit texts.
     */
    private const val OOM_DALVIK1 = "Failed to allocate a"
    private const val OOM_DALVIK2 = "OOM"
    private const val OOM_THREAD_LIMIT = "failed: Out of memory"
    private const val OOM_THREAD_VM_LIMIT = "failed: Try again"
    private const val OOM_CREATE_JNI = "Could not allocate JNI Env"
    private const val OOM_PTHREAD_CREATE = "pthread_create"

    /**
     * Type codes passed to FileUtil.getDir, which chooses the directory for each kind of OOM.
     */
    private const val OOM_TYPE_DALVIK_LIMIT = 0
    private const val OOM_TYPE_CREATE_THREAD_VM_LIMIT = 1
    private const val OOM_TYPE_CREATE_THREAD_MAX_LIMIT = 2
    private const val OOM_TYPE_CREATE_JNI_FAIL = 3

    /**
     * Written as "key:value" lines with no space after the colon; readCrashUUID finds them with
     * contains and takes everything after the first colon.
     */
    private const val KEY_CRASH_UUID = "crashUUID"
    private const val KEY_ANALYSIS_HPROF = "analysisHprof"

    private const val OOM_INFO_FILE_NAME = "oom_info.json"

    const val OOM_DIR_SUFFIX = "_oom"

    /**
     * The result of mkdirs is ignored, so the returned path may point to a directory that was
     * never created.
     */
    private fun getOOMDir(type: Int): String {
        val dir = FileUtil.getDir(type, MemoryType.OOM)
        val fileDir = File(dir)
        if (!fileDir.exists()) {
            fileDir.mkdirs()  // 不检查返回值
        }
        return dir
    }

    /**
     * 捕获到奔溃之后的处理操作
     *
     * @param exceptionUuid   日志唯一id
     * @param exceptionMsg    奔溃信息
     */
    fun onCrashHappen(exceptionUuid: String?, exceptionMsg: String?) {
        MLog.e(TAG, "[onCrashHappen] exceptionUuid:$exceptionUuid, exceptionMsg:$exceptionMsg")
        // With a null message or no application set, nothing is recorded.
        exceptionMsg ?: return
        Constants.App.application ?: return

        // Branch order matters because the first match wins. A pthread_create message that
        // contains "failed: Try again" records nothing, even if it also contains "failed: Out of
        // memory". A message matching both the JNI text and the dalvik texts goes only to the JNI
        // branch.
        when {
            // 创建线程vm空间不足: 不做处理
            exceptionMsg.contains(OOM_PTHREAD_CREATE) && exceptionMsg.contains(OOM_THREAD_VM_LIMIT) -> {
            }

            // 创建线程超过数量限制
            exceptionMsg.contains(OOM_PTHREAD_CREATE) && exceptionMsg.contains(OOM_THREAD_LIMIT) -> {
                MLog.i(TAG, "[onCrashHappen] begin dump thread")
                val oomDir = getOOMDir(OOM_TYPE_CREATE_THREAD_MAX_LIMIT)
                val result = AnalysisResult().apply {
                    mThreadInfo = MemoryUtil.readThreadList()
                    mSummaryInfo = MemoryUtil.summary()
                }
                appendBusinessInfo(result)
                // The first line is the last path segment of oomDir; for a dir ".../abc_oom" it
                // reads "time_type: abc_oom". The UUID line is then put in front of it, so the
                // file starts with the UUID line.
                var fileContent = "time_type: ${oomDir.substringAfterLast(File.separator)}\n$result"
                if (exceptionUuid.isNullOrEmpty().not()) {
                    fileContent = "$KEY_CRASH_UUID:$exceptionUuid\n$fileContent"
                }
                FileUtil.save(fileContent, "$oomDir/$OOM_INFO_FILE_NAME")
                MLog.i(TAG, "[onCrashHappen] dump thread success")
            }

            // 创建jni失败
            exceptionMsg.contains(OOM_CREATE_JNI) -> {
                MLog.i(TAG, "[onCrashHappen] begin dump smaps and fd")
                val oomDir = getOOMDir(OOM_TYPE_CREATE_JNI_FAIL)
                val result = AnalysisResult().apply {
                    mFdInfo = MemoryUtil.readFdList()
                    mSummaryInfo = MemoryUtil.summary()
                }
                appendBusinessInfo(result)
                var fileContent = "time_type: ${oomDir.substringAfterLast(File.separator)}\n$result"
                if (exceptionUuid.isNullOrEmpty().not()) {
                    fileContent = "$KEY_CRASH_UUID:$exceptionUuid\n$fileContent"
                }
                FileUtil.save(fileContent, "$oomDir/$OOM_INFO_FILE_NAME")
                MLog.i(TAG, "[onCrashHappen] dump smaps and fd success")
            }

            // dalvik空间不足
            exceptionMsg.contains(OOM_DALVIK1) && exceptionMsg.contains(OOM_DALVIK2) -> {
                MLog.i(TAG, "[onCrashHappen] begin dump hprof")
                val oomDir = getOOMDir(OOM_TYPE_DALVIK_LIMIT)
                val dumpPath = "$oomDir/java_dump.hprof"

                // A dump is tried only when the native library is loaded, and any Throwable counts
                // as failure. The result is only logged, and oom_info.json is written either way.
                val isDumpSuc = if (MemoryUtil.sIsSoLoaded) {
                    try {
                        ForkStripHeapDumper.getInstance().dump(dumpPath)
                    } catch (t: Throwable) {
                        MLog.e(TAG, "dump exception!", t)
                        false
                    }
                } else false

                // For uuid "u1" with analysisHprof enabled, this gives
                // "crashUUID:u1\nanalysisHprof:true". readCrashUUID compares the text after the
                // colon with "true" exactly.
                val oomInfo = (if (exceptionUuid.isNullOrEmpty()) "" else "$KEY_CRASH_UUID:$exceptionUuid\n") +
                        "$KEY_ANALYSIS_HPROF:${MemoryManager.config.analysisHprof}"
                FileUtil.save(oomInfo, "$oomDir/$OOM_INFO_FILE_NAME")
                MLog.i(TAG, "[onCrashHappen] dump hprof result:$isDumpSuc")
            }
        }
    }

    /**
     * 10秒后上传oom文件目录
     */
    fun checkAndroidUploadOOMFile() {
        // The Throwable catch keeps an upload failure inside this delayed task; the delay is
        // 10,000 ms.
        postDelay({
            try {
                uploadOOMFileWhenNeed()
            } catch (t: Throwable) {
                MLog.e(TAG, "[checkAndroidUploadOOMFile] fail", t)
            }
        }, 10_000)  // 延时10秒
    }

    /**
     * 上传oom文件目录
     */
    internal fun uploadOOMFileWhenNeed() {
        MLog.i(TAG, "[uploadOOMFileWhenNeed] begin.")
        val baseDir = File(ReportModule.baseDir)
        if (!baseDir.exists() || !baseDir.isDirectory) {
            MLog.i(TAG, "[uploadOOMFileWhenNeed] dir($baseDir) NOT exists.")
            return
        }
        val childDirs = baseDir.listFiles { _, name -> name.endsWith(OOM_DIR_SUFFIX) }
        childDirs.forEach { childDir ->
            MLog.i(TAG, "[uploadOOMFileWhenNeed] begin handle dir:$childDir")
            if (childDir.isDirectory) {
                var gzFile: String? = null
                val files = childDir.listFiles()
                // A folder with no files, or one whose listing returns null, is deleted and
                // skipped.
                if ((files?.size ?: 0) <= 0) {
                    // 文件夹内文件为空时，删除该文件夹，然后continue
                    MLog.i(TAG, "[uploadOOMFileWhenNeed] dir:$childDir is empty, delete it.")
                    childDir.delete()
                    return@forEach
                }

                MLog.i(TAG, "[uploadOOMFileWhenNeed] dir:$childDir size:${files!!.size}")

                // The keys are read before zipping, while oom_info.json is still in the folder.
                val (crashUUID, analysisHprof) = readCrashUUID(childDir)

                var hasHprof = false
                // Only a non-empty file with the extension "hprof" counts, so a failed,
                // zero-length dump does not block the upload when off Wi-Fi.
                childDir.listFiles()?.forEach {
                    if ("hprof" == it.extension && it.length() > 0) {
                        hasHprof = true
                        MLog.i(TAG, "[uploadOOMFileWhenNeed] find hprof file:${it.absolutePath}")
                    }
                }
                MLog.i(TAG, "[uploadOOMFileWhenNeed] crashUUID:$crashUUID, hasHprof:$hasHprof, analysisHprof:$analysisHprof")

                // A folder with a heap dump is left in place when not on Wi-Fi, so a later pass
                // can upload it.
                if (hasHprof && !NetworkUtil.isWifiNetwork(Global.app)) {
                    // 如果不是wifi上传大的hprof文件, 则直接break; 但目录不删除, 下次还能正常上传
                    MLog.i(TAG, "[uploadOOMFileWhenNeed] hasHprof and not wifi network, break.")
                    return@forEach
                }

                // 非wifi，只进行日志的压缩上传; wifi，进行hprof等文件的压缩上传
                try {
                    val zipFileName = "java_dump_${System.currentTimeMillis()}.zip"
                    gzFile = FileUtil.zip(childDir.absolutePath, zipFileName)
                } catch (t: Throwable) {
                    MLog.e(TAG, "[uploadOOMFileWhenNeed] zip fail", t)
                }

                uploadOOMFile(gzFile, crashUUID, hasHprof, analysisHprof)

                // The folder is removed after uploadOOMFile returns, whatever happened to the
                // report.
                if (childDir.exists()) { // 如果路径存在，移除
                    FileUtil.removeFolder(childDir)
                }
            }
        }
        MLog.i(TAG, "[uploadOOMFileWhenNeed] end.")
    }

    /**
     * 上传oom文件
     *
     * @param zipPath        要上传的oom压缩文件路径
     * @param crashUUID      崩溃的UUID
     * @param hasHprof       是否有hprof文件
     * @param analysisHprof  是否分析hprof
     */
    private fun uploadOOMFile(zipPath: String?, crashUUID: String?, hasHprof: Boolean, analysisHprof: Boolean) {
        MLog.i(TAG, "[uploadOOMFile] zipPath:$zipPath")

        // Only an existing, non-empty zip is reported; an empty zip file is deleted instead.
        if (zipPath.isNullOrEmpty().not()) {
            val fromFile = File(zipPath!!)
            if (fromFile.exists() && fromFile.length() > 0) {
                // When there is a dump and analysis is off, the zip is reported as issue "22" with
                // a MEMORY_DUMP cos file. Every other case is reported as issue "04".
                if (hasHprof && !analysisHprof) {
                    // 单独上传hprof文件
                    val files = ArrayList<CosFile>()
                    files.add(CosFile(BizDomain.MEMORY_DUMP, fromFile.absolutePath))

                    val issue = Issue(
                        "22",
                        "oom",
                        JSONObject(),
                        null,
                        Extra(crashId = crashUUID),
                        cosFiles = files
                    )
                    MemoryManager.memoryPlugin?.reportIssue(issue)
                } else {
                    val issueFiles = ArrayList<IssueFile>()
                    val cosFiles = ArrayList<CosFile>()
                    // The threshold is 1,048,576 bytes. A 500 KB zip is attached directly as an
                    // IssueFile, while a 2 MB zip goes as a CosFile under the OOM domain.
                    if (fromFile.length() < 1024 * 1024) {
                        issueFiles.add(IssueFile(fromFile.name, fromFile.absolutePath))
                    } else {
                        cosFiles.add(CosFile(BizDomain.OOM, fromFile.absolutePath))
                    }
                    val issue = Issue(
                        "04",
                        "oom",
                        JSONObject(),
                        issueFiles,
                        Extra(crashId = crashUUID),
                        cosFiles = cosFiles
                    )
                    MemoryManager.memoryPlugin?.reportIssue(issue)
                }
                MLog.i(TAG, "[uploadOOMFile] reportIssue end.")
            } else if (fromFile.exists()) {
                fromFile.delete()
            }
        }
    }

    /**
     * 从oom_info.json文件中，读取crashUUID字段和analysisHprof字段
     */
    private fun readCrashUUID(dir: File): Pair<String?, Boolean> {
        // Defaults apply when oom_info.json is missing or lacks a key: the UUID stays null and
        // analysisHprof stays true.
        var crashUUID: String? = null
        var analysisHprof = true

        dir.listFiles()?.forEach { file ->
            if (file.name == OOM_INFO_FILE_NAME) {
                var reader: FileReader? = null
                var bfReader: BufferedReader? = null
                try {
                    reader = FileReader(file)
                    bfReader = BufferedReader(reader)
                    while (true) {
                        val line = bfReader.readLine() ?: break
                        // The crashUUID test runs first on each line. "crashUUID:abc" yields
                        // "abc", and a later matching line overwrites an earlier one. Any
                        // analysisHprof value other than exactly "true" becomes false.
                        if (line.contains(KEY_CRASH_UUID)) {
                            val index = line.indexOf(":") + 1
                            crashUUID = line.substring(index)
                        } else if (line.contains(KEY_ANALYSIS_HPROF)) {
                            val index = line.indexOf(":") + 1
                            val content = line.substring(index)
                            analysisHprof = content == "true"
                        }
                    }
                } catch (t: Throwable) {
                    // A read error keeps the values parsed so far and is only logged.
                    MLog.i(TAG, "readCrashUUID error, ${t.message}")
                } finally {
                    // Both the FileReader and the BufferedReader are closed, whether reading
                    // finished or threw.
                    reader?.close()
                    bfReader?.close()
                }
            }
        }
        return Pair(crashUUID, analysisHprof)
    }

    /**
     * Copies each entry returned by MemoryEvent.attachBusinessInfo into a JSON object and stores
     * it as a string; when that call returns null, the stored value is "{}".
     */
    private fun appendBusinessInfo(result: AnalysisResult) {
        val jsonObject = JSONObject()
        MemoryEvent.attachBusinessInfo()?.forEach {
            jsonObject.put(it.key, it.value)
        }
        result.mBusinessInfo = jsonObject.toString()
    }
}

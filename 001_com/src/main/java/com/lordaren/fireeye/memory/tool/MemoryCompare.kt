/*
 * Takes two memory snapshots of the current process and writes the differences between them. start
 * and mark each post a GC task with no delay and a collection task 1000 ms later. The collection
 * task creates a timestamped directory and writes a meminfo table, a VSS map file and, if
 * requested, a Java heap dump into it. The only shared state is mStartDir, which start sets and
 * mark reads. For a real comparison, start's delayed task must finish before mark's. mark then
 * compares the two snapshots, saves compare_*_info and compare_*_maps files under baseDir, and
 * hands baseDir to its callback.
 */
package com.lordaren.fireeye.memory.tool

import android.os.Debug
import android.os.ParcelFileDescriptor
import android.os.Process
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.util.FileUtil
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.MemoryUtil
import com.lordaren.fireeye.memory.util.postDelay
import java.io.File
import java.io.FileDescriptor
import java.io.PrintWriter
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

class MemoryCompare {

    companion object {

        private const val TAG = "MemoryCompare"

        /**
         * Resolved on first use from Constants.Disk.cacheDir, so that value must be ready before
         * start or mark runs.
         */
        private val baseDir: String by lazy {
            Constants.Disk.cacheDir + "/dump"
        }

        /**
         * Empty until start's delayed task runs. If mark runs earlier, it compares against "/info"
         * and "/map", and both comparisons are skipped by isFileValid.
         */
        private var mStartDir = ""

        fun start(dump: Boolean) {
            MLog.i(TAG, "start")

            postDelay({
                gc()
            }, 0)

            // Runs 1000 ms after the GC task was posted, so the snapshot is taken after the
            // collection calls.
            postDelay({

                // Cleanup happens before the new snapshot directory is made, so it cannot delete
                // the snapshot being started.
                removeDirectory()

                mStartDir = newDir()

                collectData(mStartDir, dump) {
                    MLog.i(TAG, "start end~")
                }
            }, 1000)
        }


        fun mark(dump: Boolean, callback: (result: String) -> Unit) {
            MLog.i(TAG, "mark")

            postDelay({
                gc()
            }, 0)

            postDelay({

                val markDir = newDir()

                collectData(markDir, dump) {

                    MLog.i(TAG, "mark end~")

                    // Runs only from collectData's callback. With dump true, the comparison
                    // therefore waits until MemoryManager.dump reports back.
                    compare(mStartDir, markDir, callback)
                }
            }, 1000)
        }

        /**
         * Deletes the whole dump folder, including earlier compare files, only when it holds more
         * than 10 entries. With 11 entries it is removed; with 10 it is kept. A null listing
         * counts as 0.
         */
        private fun removeDirectory() {
            val dirFile = File(baseDir)
            if (dirFile.exists() && dirFile.isDirectory) {

                val listFiles = dirFile.list()

                if ((listFiles?.size ?: 0) > 10) {
                    FileUtil.removeFolder(dirFile)
                }
            }
        }


        /**
         * Two System.gc calls and then finalization, so objects freed by finalizers can be
         * reclaimed by a later collection.
         */
        private fun gc() {
            System.gc()
            System.gc()
            System.runFinalization()
        }

        /**
         * Creates the directory and writes the info and map files before any heap dump. callback
         * runs immediately when dump is false, otherwise only after the heap dump completes.
         */
        private fun collectData(dir: String, dump: Boolean, callback: () -> Unit) {

            File(dir).mkdirs()

            MLog.i(TAG, "collectData: $dir")

            //mem info
            collectMemInfo("$dir/info")

            //vss
            collectMaps("$dir/map")

            //dump
            if (dump) {
                javaDump("$dir/dump.hprof", callback)
            } else {
                callback()
            }
        }

        /**
         * Resolution is one second, so two snapshots taken within the same second get the same
         * directory and overwrite each other.
         */
        private fun formatTime(): String {
            val sdf = SimpleDateFormat("yyyyMMdd_HH:mm:ss", Locale.CHINA)
            return sdf.format(Date())
        }

        /**
         * Only builds the path; collectData creates the directory.
         */
        private fun newDir(): String {
            return "$baseDir/point_${formatTime()}"
        }

        private fun collectMaps(path: String) {
            MLog.i(TAG, "start vssMapToFile")
            MemoryUtil.vssMapToFile(path)
        }

        /**
         * Fills a Debug.MemoryInfo for this pid through getMemoryInfo(int, MemoryInfo), looked up
         * by reflection. That object is then passed with heap figures to
         * ActivityThread.dumpMemInfoTable, which prints the table into path. Any exception is only
         * logged, which may leave no info file; compareMemInfo then skips it.
         */
        private fun collectMemInfo(path: String) {
            try {
                MLog.i(TAG, "start getMemoryInfo")

                val debugClazz = Class.forName("android.os.Debug")

                val getMemoryInfoMethod =
                    debugClazz.getMethod(
                        "getMemoryInfo",
                        Int::class.java,
                        Debug.MemoryInfo::class.java
                    )
                val memoryInfo = Debug.MemoryInfo()
                getMemoryInfoMethod.invoke(null, Process.myPid(), memoryInfo)

                MLog.i(TAG, "start dumpMemInfoTable")

                val activityThreadClazz = Class.forName("android.app.ActivityThread")
                val dumpMemInfoTableMethod = activityThreadClazz.getMethod(
                    "dumpMemInfoTable",
                    PrintWriter::class.java,
                    Debug.MemoryInfo::class.java,
                    java.lang.Boolean.TYPE,
                    java.lang.Boolean.TYPE,
                    java.lang.Boolean.TYPE,
                    java.lang.Boolean.TYPE,
                    java.lang.Integer.TYPE,
                    String::class.java,
                    java.lang.Long.TYPE,
                    java.lang.Long.TYPE,
                    java.lang.Long.TYPE,
                    java.lang.Long.TYPE,
                    java.lang.Long.TYPE,
                    java.lang.Long.TYPE
                )

                //执行
                val printWriter = PrintWriter(File(path))
                // The heap figures are passed in KB. For example, totalMemory 8388608 and
                // freeMemory 2097152 give a total of 8192, used of (8388608 - 2097152) / 1024 =
                // 6144, and free of 2048.
                dumpMemInfoTableMethod.invoke(
                    null,
                    printWriter,
                    memoryInfo,
                    false,
                    true,
                    true,
                    false,
                    Process.myPid(),
                    "",
                    Debug.getNativeHeapSize() / 1024,
                    Debug.getNativeHeapAllocatedSize() / 1024,
                    Debug.getNativeHeapFreeSize() / 1024,
                    Runtime.getRuntime().totalMemory() / 1024,
                    (Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
                        .freeMemory()) / 1024,
                    Runtime.getRuntime().freeMemory() / 1024
                )
                printWriter.flush()
                printWriter.close()

            } catch (e: Exception) {
                MLog.e(TAG, "collectMemInfo fail: ", e)
            }
        }

        /**
         * Reads libc.debug.malloc.options through reflection. Only when it equals exactly
         * "backtrace" does it write Debug.dumpNativeHeap output to path; any other value is just
         * logged.
         */
        private fun collectNativeInfo(path: String) {
            try {
                val sysClazz = Class.forName("android.os.SystemProperties")
                val getOptionsMethod = sysClazz.getMethod("get", String::class.java, String::class.java)
                val options = getOptionsMethod.invoke(sysClazz, "libc.debug.malloc.options", "") as String

                if (options == "backtrace") {
                    MLog.i(TAG, "start dumpNativeHeap")

                    val fd: FileDescriptor? =
                        ParcelFileDescriptor.open(
                            File(path),
                            ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE or
                                ParcelFileDescriptor.MODE_TRUNCATE or ParcelFileDescriptor.MODE_APPEND
                        )
                            .getFileDescriptor()
                    val dumpNativeMethod: Method = Class.forName("android.os.Debug").getMethod("dumpNativeHeap", FileDescriptor::class.java)
                    dumpNativeMethod.invoke(null, fd)

                } else {
                    MLog.i(TAG, "collectNativeInfo ignore, options: $options")
                }
            } catch (e: Exception) {
                MLog.e(TAG, "collectNativeInfo fail: ", e)
            }
        }

        /**
         * callback runs whatever the dump result is; the result is only logged.
         */
        private fun javaDump(path: String, callback: () -> Unit) {
            MLog.i(TAG, "start javaDump")
            MemoryManager.dump(path) { result ->
                MLog.i(TAG, "dump result $result")
                callback()
            }
        }

        /**
         * The two comparisons are independent, so one can be skipped while the other is saved. The
         * callback always gets baseDir rather than the output file paths.
         */
        private fun compare(from: String, to: String, callback: (result: String) -> Unit) {
            compareMemInfo("$from/info", "$to/info")
            compareMaps("$from/map", "$to/map")

            callback(baseDir)
        }

        /**
         * An existing but empty file counts as missing.
         */
        private fun isFileValid(file: File): Boolean {
            return file.exists() && file.length() > 0
        }

        private fun compareMemInfo(fromPath: String, toPath: String) {
            val fromFile = File(fromPath)
            val toFile = File(toPath)

            if (!isFileValid(fromFile) || !isFileValid(toFile)) {
                MLog.e(TAG, "compareMemInfo ignore: file not valid")
                return
            }

            val fromDetails = StringBuilder()
            FileUtil.readFile(fromPath) {
                fromDetails.append("$it\n")
                false
            }

            val toDetails = StringBuilder()
            FileUtil.readFile(toPath) {
                toDetails.append("$it\n")
                false
            }

            //compare
            val pattern = Pattern.compile("[0-9]+")
            val fromMatcher = pattern.matcher(fromDetails)
            val toMatcher = pattern.matcher(toDetails)
            while (fromMatcher.find() && toMatcher.find()) {
                val fromNumber = fromMatcher.group().toInt()
                val toNumber = toMatcher.group().toInt()
                val end = fromMatcher.end()
                val replace = String.format("%8d", toNumber - fromNumber)
                fromDetails.replace(end - 8, end, replace)
            }

            // The output keeps the from file's layout, with its numbers replaced by differences.
            FileUtil.save(fromDetails.toString(), "$baseDir/compare_${formatTime()}_info")

            MLog.i(TAG, "compareMemInfo finish~")
        }

        private fun compareMaps(fromPath: String, toPath: String) {
            val fromFile = File(fromPath)
            val toFile = File(toPath)

            if (!isFileValid(fromFile) || !isFileValid(toFile)) {
                MLog.e(TAG, "compareMaps ignore: file not valid")
                return
            }

            // The differences from VmMapTool.compareFile are formatted as text and saved beside
            // the info comparison.
            val diffs = VmMapTool.compareFile(fromPath, toPath)
            val output = VmMapTool.formatListOutput(diffs)

            FileUtil.save(output, "$baseDir/compare_${formatTime()}_maps")
        }
    }
}

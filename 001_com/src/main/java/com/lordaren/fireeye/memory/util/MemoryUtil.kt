/*
 * Collects memory, thread and file-descriptor statistics for the current process and formats them
 * as fixed-width text tables. A native library is loaded lazily once, and every native call is
 * gated on that flag. Without the library, the code falls back to an unfilled MemoryInfo or its
 * toString. summary() joins three sections: native MemoryInfo text, heap sizes from the Java
 * runtime, and a table of values parsed by getDigits from proc-file lines. The other public
 * functions dump virtual-memory maps, descriptor link targets and thread stacks for later
 * inspection.
 */
package com.lordaren.fireeye.memory.util

import android.os.Build
import android.os.Debug
import android.os.Process
import android.system.Os
import android.text.TextUtils
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.common.MemoryInfo
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.regex.Matcher
import java.util.regex.Pattern

class MemoryUtil {
    companion object {
        //对应 MemoryInfo
        private external fun nativeMemoryInfo(pid: Int, memoryInfo: MemoryInfo): Int
        private external fun nativeMemoryToString(memoryInfo: MemoryInfo?): String?

        private external fun nativeDecreaseStackSize(stackSize: Int): Boolean

        //映射 虚拟内存地址信息到文件
        private external fun nativeMapToFile(pid:Int, filePath:String): Unit

        private const val TAG = "MemoryUtil"

        const val KEY_VM_PEAK = "VmPeak"
        const val KEY_VM_SIZE = "VmSize"
        const val KEY_THREAD_COUNT = "Threads"
        const val KEY_FILE_MAX_COUNT = "Max open files"
        const val KEY_THREAD_ACTIVE = "ActiveThread"
        const val KEY_FD_SIZE = "FDSize"
        const val KEY_FD_OPEN = "FDOpen"

        /**
         * Evaluated once, on first access. A failed load is logged and cached as false, so later
         * calls skip the native methods instead of throwing UnsatisfiedLinkError.
         */
        val sIsSoLoaded by lazy {
            try {
                System.loadLibrary("fireeye-memory")
                true
            } catch (e: UnsatisfiedLinkError) {
                MLog.e(TAG, "so failed!", e)
                false
            }
        }

        /**
         * Cached after the first read. It takes the first number on the matching limits line, and
         * stays -1 when no line matches or parsing fails. The callback returns true only on the
         * matching line.
         */
        val fileLimits by lazy {
            var ret: Int = -1
            FileUtil.readFile(Constants.Proc.LIMITS) {
                if (it.contains(KEY_FILE_MAX_COUNT)) {
                    ret = getDigits(it)
                    return@readFile true
                }
                return@readFile false
            }
            ret
        }

        fun summary(): String {
            val builder = StringBuilder()
            // The native section is skipped when nativeMemoryBlack is true. The heap and extra
            // sections are always appended, each after a blank line.
            if (!nativeMemoryBlack()) {
                builder.append(memoryToString(memoryInfo()))
            }
            builder.append("\n\n").append(getHeapString())
            builder.append("\n\n").append(extraToString(getExtraInfo()))
            return builder.toString()
        }

        fun memoryInfo(): MemoryInfo {
            return memoryInfo(Process.myPid())
        }

        private fun memoryInfo(pid: Int): MemoryInfo {
            val memoryInfo = MemoryInfo()
            // Without the library, the returned object is left as freshly constructed.
            if (sIsSoLoaded) {
                nativeMemoryInfo(pid, memoryInfo)
            }
            return memoryInfo
        }

        private fun memoryToString(memoryInfo: MemoryInfo?): String? {
            return if (sIsSoLoaded) nativeMemoryToString(memoryInfo) else memoryInfo.toString()
        }

        private fun nativeMemoryBlack(): Boolean {
            // The manufacturer match ignores case. Returning true suppresses only the native
            // memory section in summary.
            if(Build.MANUFACTURER.equals("vivo", true)) {
                MLog.i(TAG, "[nativeMemoryBlack] device is not support, device:" + Build.MANUFACTURER)
                return true
            }
            return false
        }

        private fun getHeapString(): String? {
            val builder = StringBuilder()
            builder.append("                Heap    Heap    Heap    Heap\n")
            builder.append("                Size   Alloc    Free     Max\n")
            builder.append("              ------  ------  ------  ------\n")
            // All sizes are bytes divided by 1024, so 3145728 prints as 3072. The native row has
            // no maximum, so a slash fills that column.
            var out: String = String.format(
                " Native Heap %7d %7d %7d       /\n",
                Debug.getNativeHeapSize() / 1024, Debug.getNativeHeapAllocatedSize() / 1024,
                Debug.getNativeHeapFreeSize() / 1024
            )
            builder.append(out)
            // Alloc is total minus free: a total of 8192 KB and 2048 KB free gives 6144 KB. There
            // is no trailing newline because this is the last row.
            out = String.format(
                " Dalvik Heap %7d %7d %7d %7d",
                Runtime.getRuntime().totalMemory() / 1024,
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024,
                Runtime.getRuntime().freeMemory() / 1024, Runtime.getRuntime().maxMemory() / 1024
            )
            builder.append(out)
            return builder.toString()
        }

        /**
         * Starts from the status-file map and adds three entries. fileLimits reuses its cached
         * value.
         */
        private fun getExtraInfo(): HashMap<String, Int> {
            val map = getPidStatus()
            map[KEY_FILE_MAX_COUNT] = fileLimits
            map[KEY_FD_OPEN] = getFileSize()
            map[KEY_THREAD_ACTIVE] = Thread.activeCount()
            return map
        }

        private fun extraToString(map: HashMap<String, Int>): String {
            val sb = StringBuilder()
            // VmPeak，VmSize 使用KB单位
            sb.append("   Vm   Vm      All Active      Fd   Fd   Fd\n")
            sb.append(" Peak Size   Thread Thread   Limit Open Size\n")
            sb.append(" ---- ----   ------ ------   ----- ---- ----\n")
            // The Vm values default to 0 when absent and are divided by 1024, so 2097152 prints as
            // 2048. The other entries are passed as nullable Ints, and String.format writes a
            // missing one as the text null.
            sb.append(
                String.format(
                    " %4d %4d   %6d %6d   %5d %4d %4d",
                    (map[KEY_VM_PEAK] ?: 0) / 1024, (map[KEY_VM_SIZE] ?: 0) / 1024,
                    map[KEY_THREAD_COUNT],
                    map[KEY_THREAD_ACTIVE],
                    map[KEY_FILE_MAX_COUNT],
                    map[KEY_FD_OPEN],
                    map[KEY_FD_SIZE]
                )
            )
            return sb.toString()
        }

        private fun getPidStatus(): HashMap<String, Int> {
            val map = HashMap<String, Int>()
            // The if-else chain assigns each line to at most one key, tested in this order. A
            // later line containing the same key overwrites the earlier value.
            FileUtil.readFile(Constants.Proc.STATUS) {
                if (it.contains(KEY_FD_SIZE)) {
                    map[KEY_FD_SIZE] = getDigits(it)
                } else if (it.contains(KEY_VM_PEAK)) {
                    map[KEY_VM_PEAK] = getDigits(it)
                } else if (it.contains(KEY_VM_SIZE)) {
                    map[KEY_VM_SIZE] = getDigits(it)
                } else if (it.contains(KEY_THREAD_COUNT)) {
                    map[KEY_THREAD_COUNT] = getDigits(it)
                }
                // Never signals a match, unlike the single-key lookup below, which returns true on
                // its first hit.
                return@readFile false
            }
            return map
        }

        /**
         * Uses a substring match, so the first line containing key anywhere wins. -1 means no such
         * line, or a line with no digits.
         */
        fun getPidStatus(key: String): Int {
            var ret = -1
            FileUtil.readFile(Constants.Proc.STATUS) {
                if (it.contains(key)) {
                    ret = getDigits(it)
                    return@readFile true
                }
                return@readFile false
            }
            return ret
        }

        fun getFileSize(): Int {
            val file = File(Constants.Proc.FD)
            val files = file.listFiles()
            // Counts the directory entries, or returns -1 when the listing returns null.
            return files?.size ?: -1
        }

        fun getDigits(line: String): Int {
            try {
                //首个匹配的数字
                val compile: Pattern = Pattern.compile("\\d+")
                val matcher: Matcher = compile.matcher(line)
                if (matcher.find()) {
                    val group: String = matcher.group()
                    return group.toInt()
                }
            } catch (ignored: Throwable) {

            }
            return -1
        }

        fun decreaseStackSize(size: Int) {
            if (sIsSoLoaded) {
                // The native Boolean result is discarded. Without the library, nothing happens.
                nativeDecreaseStackSize(size)
            }
        }

        /** 通过 native 将虚拟内存映射信息写入文件 */
        fun vssMapToFile(path: String) {
            MLog.i(TAG, "vssMapToFile path:" + path)
            // Without the library, no file is written and only the log line remains.
            if (sIsSoLoaded) {
                nativeMapToFile(Process.myPid(), path)
            }
        }

        fun vssRawMapToFile(path: String) {
            MLog.i(TAG, "vssRawMapToFile path:" + path)
            // An empty path does nothing.
            if (!TextUtils.isEmpty(path)) {
                var out: BufferedWriter? = null
                var write: BufferedReader? = null
                var filter: FileReader? = null
                try {
                    // Below API 21, or when the source file is absent, it returns early without
                    // creating the output.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        return
                    }
                    val smaps = File(Constants.Proc.SMAPS)
                    if (!smaps.exists()) {
                        return
                    }
                    val outputFile = File(path)
                    val parentFile = outputFile.parentFile
                    // Missing parent directories are created first so the writer can open the
                    // file.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs()
                    }
                    outputFile.createNewFile()
                    out = BufferedWriter(FileWriter(outputFile))
                    filter = FileReader(smaps)
                    write = BufferedReader(filter)
                    var line = write.readLine()
                    // Copies line by line, writing line endings with newLine. It flushes after
                    // every line, so a failure midway leaves everything copied so far on disk.
                    while (line != null) {
                        out.write(line)
                        out.newLine()
                        out.flush()
                        line = write.readLine()
                    }
                } catch (e: Throwable) {
                    // Any error is logged and not rethrown.
                    MLog.i(TAG, "dumpSmaps error, " + e.message)
                } finally {
                    try {
                        filter?.close()
                        out?.close()
                        write?.close()
                    } catch (e: Throwable) {
                        MLog.i(TAG, "dumpSmaps error, " + e.message)
                    }
                }

            }
        }

        /** 读取当前进程打开的文件描述符所指向的路径列表 */
        fun readFdList(): ArrayList<String> {
            val list = ArrayList<String>()
            // 检查当前 Android API 版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val file = File(Constants.Proc.FD)
                try {
                    file.listFiles()?.forEach {
                        if (it.exists()) {
                            // Stores the link target each descriptor entry points to, not the
                            // entry name.
                            list.add(Os.readlink(it.absolutePath))
                        }
                    }

                } catch (e: Throwable) {
                    MLog.e(TAG, "readFdList error, " + e.message)
                }
                list.sort()
            }
            return list
        }

        // 获取当前进程所有线程及其堆栈
        fun readThreadList(): ArrayList<String> {
            val list = ArrayList<String>()
            try {
                val map = Thread.getAllStackTraces()
                for ((t, el) in map) {
                    // Each entry is the thread text, state and id joined by bars. A dashed
                    // separator and one frame per line follow only when the stack is non-empty.
                    var out = "" + t.toString() + "|" + t.state + "|" + t.id + "\n"
                    if (el.isNotEmpty()) {
                        out += "-----------------\n"
                        for (e in el) {
                            out += e.toString() + "\n"
                        }
                    }
                    list.add(out)
                }
                // Sorted lexicographically by the whole entry text, which begins with the thread's
                // toString.
                list.sort()
            } catch (e: Throwable) {
                MLog.e(TAG, "readThreadList error, " + e.message)
            }
            return list
        }
    }
}

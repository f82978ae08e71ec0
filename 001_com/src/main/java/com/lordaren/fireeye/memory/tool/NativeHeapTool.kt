/*
 * Compares two native-heap backtrace dumps and writes the per-backtrace size change to a file.
 * diff parses each input with readFile, which keeps only allocation records and merges those
 * sharing a zygote flag and frame string. The private diff then subtracts the first file's totals
 * from the second's in place. Nonzero deltas are sorted by frame string and saved in the cache
 * directory under the second file's name prefixed with d_.
 */
package com.lordaren.fireeye.memory.tool

import android.util.Log
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.util.FileUtil
import java.io.File

class NativeHeapTool {

    companion object {

        private const val TAG: String = "NativeHeapTool"

        fun diff(path1: String, path2: String) {
            Log.i(TAG, "diff $path1 : $path2")
            val list1 = readFile(path1)
            val list2 = readFile(path2)

            Log.i(TAG, "list1 ${list1.size}, list2 ${list2.size}")

            val sb = StringBuilder("")

            var index = 0
            var ignore = 0

            // Entries whose sizes cancel exactly are counted in ignore and left out; the rest
            // carry a signed byte delta, printed as sz with num fixed at 1.
            diff(list1, list2).sortedBy { it.frames }.forEach {
                if (it.size != 0) {
                    index++
                    val line = "z %1d sz %8d num 1 bt %s\n".format(it.zygote, it.size, it.frames)
                    sb.append(line)
                } else {
                    ignore++
                }
            }

            Log.i(TAG, "diff $index $ignore")

            val diffPath = "${Constants.Disk.cacheDir}/d_${path2.substringAfterLast("/")}"
            FileUtil.save(sb.toString(), diffPath)
            Log.i(TAG, "save $diffPath")
        }

        private fun readFile(path: String): ArrayList<BackTrace> {
            val list = ArrayList<BackTrace>()
            var ignore = 0
            var index = 0

            var z = 0
            var size = 0
            var bt = ""

            FileUtil.readFile(path) {
                if (it.startsWith("z 1  sz") || it.startsWith("z 0  sz")) {
                    index++

                    z = it.substring(2, 3).toInt()
                    val szStr = it.substring(7, 16).trim()
                    val numStr = it.substring(21, 26).trim()
                    size = szStr.toInt() * numStr.toInt()
                    bt = it.substring(31)

                    // Merging on zygote flag plus frames leaves each backtrace once per list,
                    // which the later diff relies on when it matches entries.
                    val find = list.firstOrNull { item ->
                        item.frames == bt && item.zygote == z
                    }
                    if (find != null) {
                        find.size += size
                    } else {
                        list.add(BackTrace(z, size, bt))
                    }
                } else {
                    ignore++
                }
                false
            }
            val file = File(path)
            Log.i(TAG, "read $ignore $index ${file.length()}")
            return list
        }

        private fun diff(
            list1: ArrayList<BackTrace>,
            list2: ArrayList<BackTrace>
        ): ArrayList<BackTrace> {
            list1.forEach { item1 ->
                val find = list2.firstOrNull {
                    it.zygote == item1.zygote && it.frames == item1.frames
                }
                if (find != null) {
                    // This mutates list2: a backtrace in both lists keeps second minus first, e.g.
                    // 3072 then 4096 gives 1024, and one found only in list1 is appended with a
                    // negative size.
                    find.size -= item1.size
                } else {
                    list2.add(BackTrace(item1.zygote, -item1.size, item1.frames))
                }
            }
            return list2
        }
    }
}

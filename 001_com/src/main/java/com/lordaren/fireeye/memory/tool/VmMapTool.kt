/*
 * Compares two memory-mapping tables, each row holding ten numeric columns and a mapping name, and
 * renders the difference grouped by region kind. compareFile runs parseFile on each path:
 * fileToData parses rows, mergeLines collapses rows with the same mapping name by summing their
 * columns, and analysisLineType labels each row. It then subtracts older values from newer ones,
 * keeps rows with a nonzero delta and sorts them by label. formatListOutput prints those rows with
 * per-label subtotals and a grand total. Line objects are mutated in place at each step.
 */
package com.lordaren.fireeye.memory.tool

import com.lordaren.fireeye.memory.util.FileUtil

class VmMapTool {

    /**
     * data holds the ten numeric columns in the order of the output header, virtual size through
     * swapPSS and then object count; type stays empty until analysisLineType sets it.
     */
    data class Line(var data: IntArray, var mapping: String, var type: String)

    companion object {

        private const val DATA_SIZE = 10

        /**
         * Every nonempty line not starting with a dash must split into at least ten integer
         * fields, or toInt or the index access throws; fields after the tenth are rejoined with
         * single spaces as the mapping name, so runs of spaces inside a name collapse to one.
         */
        private fun fileToData(path: String): ArrayList<Line> {
            val list = ArrayList<Line>()

            FileUtil.readFile(path) { line: String ->
                if (line.isNotEmpty() && !line.startsWith("-")) {
                    val splits = line.trim().split(Regex(" +"))
                    val lineData = IntArray(DATA_SIZE) { index -> splits[index].toInt() }
                    val mapping = splits.subList(DATA_SIZE, splits.size).joinToString(" ")
                    list.add(Line(lineData, mapping, ""))
                }
                false
            }
            // The last parsed row is dropped and never compared; this call needs at least one
            // parsed row to succeed.
            list.removeAt(list.size - 1)
            return list
        }

        /**
         * groupBy keeps groups in first-seen order; each group's first Line absorbs the sums of
         * the rest and is reused as the merged row, so two rows for one library with RSS 8 and 12
         * become one row with RSS 20.
         */
        private fun mergeLines(lines: ArrayList<Line>): ArrayList<Line> {
            val mergeLines = ArrayList<Line>()
            val group: Map<String, List<Line>> = lines.groupBy {
                it.mapping
            }

            group.values.forEach {
                if (it.isNotEmpty()) {
                    val first: Line = it.first()
                    it.forEachIndexed { index, line ->
                        if (index > 0) {
                            for (i in 0 until DATA_SIZE) {
                                first.data[i] += line.data[i]
                            }
                        }
                    }
                    mergeLines.add(first)
                }
            }
            return mergeLines
        }

        private fun analysisLineType(lines: ArrayList<Line>) {
            lines.forEach { line ->
                val mapping = line.mapping

                // Checks run top to bottom and the first match wins, so the specific dalvik space
                // prefixes must precede the general [anon:dalvik- prefix, and
                // /dev/ashmem/CursorWindow must precede /dev/ashmem and /dev/. The .dex test
                // matches anywhere in the name. The bracketed prefix of each label drives the sort
                // in compareFile: digits sort before letters, so [1]dalvik comes first and
                // [z]unknow last.
                line.type = if (
                    mapping.startsWith("[heap]") || mapping.startsWith("[anon:libc_malloc]") || mapping.startsWith(
                        "[anon:scudo:"
                    ) || mapping.startsWith("[anon:GWP-ASan")
                ) {
                    "[2]Native"
                } else
                    if (mapping.startsWith("[stack") || mapping.startsWith("[anon:stack_and_tls:")) {
                        "[4]Stack"
                    } else
                        if (mapping.endsWith(".so")) {
                            "[8].so"
                        } else
                            if (mapping.endsWith(".jar")) {
                                "[9].jar"
                            } else
                                if (mapping.endsWith(".apk")) {
                                    "[a].apk"
                                } else
                                    if (mapping.endsWith(".ttf")) {
                                        "[b].ttf"
                                    } else
                                        if (mapping.endsWith(".odex") || mapping.indexOf(".dex") != -1 || mapping.endsWith(
                                                ".vdex"
                                            )
                                        ) {
                                            "[c].dex"
                                        } else
                                            if (mapping.endsWith(".oat")) {
                                                "[d].oat"
                                            } else
                                                if (mapping.endsWith(".art") || mapping.endsWith(".art]")) {
                                                    "[e].art"
                                                } else
                                                    if (mapping.contains("kgsl-3d0")) {
                                                        "[6]gfx"
                                                    } else
                                                        if (mapping.startsWith("/dev/ashmem/CursorWindow")) {
                                                            "[g]Cursor"
                                                        } else
                                                            if (mapping.startsWith("[anon:dalvik-alloc space") ||
                                                                mapping.startsWith("[anon:dalvik-main space") ||
                                                                mapping.startsWith("[anon:dalvik-large object space") ||
                                                                mapping.startsWith("[anon:dalvik-non moving space") ||
                                                                mapping.startsWith("[anon:dalvik-zygote space") ||
                                                                mapping.startsWith(
                                                                    "[anon:dalvik-free list large object space"
                                                                )
                                                            ) {
                                                                "[1]dalvik"
                                                            } else
                                                                if (mapping.startsWith("/dev/ashmem/jit-zygote-cache") ||
                                                                    mapping.startsWith("/memfd:jit-cache") ||
                                                                    mapping.startsWith("[anon:dalvik-") ||
                                                                    mapping.startsWith("/memfd:jit-zygote-cache")
                                                                ) {
                                                                    "[3]other-dalvik"
                                                                } else
                                                                    if (mapping.startsWith("/dev/ashmem")) {
                                                                        "[5]ashmem"
                                                                    } else
                                                                        if (mapping.startsWith("/dev/")) {
                                                                            "[7]other-dev"
                                                                        } else
                                                                            if (mapping == "[anon]") {
                                                                                "[f]other-mmap"
                                                                            } else {
                                                                                "[z]unknow"
                                                                            }
            }
        }

        private fun parseFile(path: String): ArrayList<Line> {
            val result: ArrayList<Line> = fileToData(path)
            val lines = mergeLines(result)
            analysisLineType(lines)
            return lines
        }

        /**
         * Only columns 0 to 8 are inspected; a row whose only change is in the last column, the
         * object count, counts as zero and is dropped by compareFile.
         */
        private fun isLineNotZero(line: Line): Boolean {
            for (i in 0 until DATA_SIZE - 1) {
                if (line.data[i] != 0) {
                    return true
                }
            }
            return false
        }

        //from is older, to is newer
        fun compareFile(from: String, to: String): ArrayList<Line> {
            val lines1 = parseFile(from)
            val lines2 = parseFile(to)

            // After mergeLines each mapping appears once per file, so one map entry per older
            // mapping is enough.
            val map = HashMap<String, Line>()

            lines1.forEach {
                map[it.mapping] = it
            }

            lines2.forEach {
                // Removing the match leaves in the map only mappings missing from the newer file;
                // matched newer rows become newer minus older, e.g. PSS 140 against 100 gives 40.
                val found = map.remove(it.mapping)
                if (found != null) {
                    for (i in 0 until DATA_SIZE) {
                        it.data[i] = it.data[i] - found.data[i]
                    }
                }
            }

            val result = ArrayList<Line>()

            map.values.forEach {
                for (i in 0 until DATA_SIZE) {
                    // A mapping absent from the newer file is reported with its older values
                    // negated, e.g. RSS 30 becomes -30. These rows come from a HashMap, so their
                    // order is unspecified until the stable sort below.
                    it.data[i] = -it.data[i]
                }
                if (isLineNotZero(it)) {
                    result.add(it)
                }
            }

            lines2.forEach {
                if (isLineNotZero(it)) {
                    result.add(it)
                }
            }

            // sortBy is stable, so within one label the older-only rows stay ahead of rows taken
            // from the newer file.
            result.sortBy { it.type }
            return result
        }

        private fun formatLine(line: Line): String {
            // The first nine columns are eight characters wide and the object count five; wider
            // values push the mapping name right rather than being cut.
            val format =
                "%8d %8d %8d %8d %8d %8d %8d %8d %8d %5d %s\n"
            return format.format(
                line.data[0], line.data[1], line.data[2], line.data[3],
                line.data[4], line.data[5], line.data[6],
                line.data[7], line.data[8], line.data[9], line.mapping
            )
        }

        fun formatListOutput(lines: ArrayList<Line>): String {
            val sb = StringBuilder()
            sb.append(formatHeader())
            sb.append(formatDivider())

            val allLine = Line(IntArray(DATA_SIZE), "Total", "")

            // Groups follow first appearance in lines, so a list already sorted by type, as
            // compareFile returns it, prints each label once in label order.
            val group: Map<String, List<Line>> = lines.groupBy {
                it.type
            }

            group.values.forEach {
                if (it.isNotEmpty()) {
                    // The subtotal row carries the type label in its mapping column, so it prints
                    // as the group's name under the group's rows.
                    val subAll = Line(IntArray(DATA_SIZE), it.first().type, "")
                    it.forEach { line ->
                        for (i in 0 until DATA_SIZE) {
                            subAll.data[i] += line.data[i]
                            // Each row is added to the grand total exactly once, so the Total line
                            // equals the sum of all subtotals.
                            allLine.data[i] += line.data[i]
                        }

                        sb.append(formatLine(line))
                    }
                    sb.append(formatTypeDivider())
                    sb.append(formatLine(subAll))
                    sb.append("\n")
                }
            }

            sb.append(formatDivider())
            sb.append(formatLine(allLine))

            sb.append("\n")
            return sb.toString()
        }

        private fun formatDivider(): String {
            return "======== ======== ======== ======== ======== ======== ======== ======== ======== ====== =============================\n"
        }

        private fun formatHeader(): String {
            return " virtual                     shared   shared  private  private\n    size      RSS      PSS    clean    dirty    clean    dirty     swap  swapPSS     # object\n"
        }

        private fun formatTypeDivider(): String {
            return "-------- -------- -------- -------- -------- -------- -------- -------- -------- ----- ------------------------------\n"
        }
    }
}

/*
 * Pairs a file's name with its path, for attaching to reports.
 */
package com.lordaren.fireeye.lib.base.report

class IssueFile(
    val fileName: String,  // 文件名
    val filePath: String   // 文件路径
)

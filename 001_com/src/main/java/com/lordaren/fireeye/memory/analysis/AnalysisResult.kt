/*
 * Collects the text that the analysts produce for one run and renders it as a plain-text report
 * with sections. toString adds a headed block only for fields that are set, and the fd and thread
 * lists must also be non-empty.
 */
package com.lordaren.fireeye.memory.analysis

class AnalysisResult {
  var mModelInfo: HashMap<String, String>? = null
  var hprofFilePath: String? = null
  var mSummaryInfo: String? = null
  var mFdInfo: ArrayList<String>? = null
  var mThreadInfo: ArrayList<String>? = null
  var mProcessInfo: String? = null
  var mBusinessInfo: String? = null

  override fun toString(): String {
    val sb = StringBuilder()
    if (mModelInfo != null) {
      sb.append("\n----------------- Model Info -----------------\n")
      // Writes one "key: value" line per entry, in HashMap order, which is not fixed.
      for ((key, value) in mModelInfo!!) sb.append("$key: $value\n")
    }

    if (mSummaryInfo != null) {
      sb.append("\n----------------- Summary Info -----------------\n")
      sb.append(mSummaryInfo + "\n")
    }

    if (mFdInfo != null && mFdInfo!!.isNotEmpty()) {
      sb.append("\n----------------- File Description -----------------\n")
      mFdInfo?.forEach { sb.append(it + "\n") }
    }

    if (mThreadInfo != null && mThreadInfo!!.isNotEmpty()) {
      sb.append("\n----------------- Thread List -----------------\n")
      mThreadInfo?.forEach { sb.append(it + "\n") }
    }

    if (mProcessInfo != null) {
      // Process info is appended as it is, without a header of its own.
      sb.append(mProcessInfo)
    }

    if (mBusinessInfo != null) {
      sb.append("\n----------------- Business Info -----------------\n")
      sb.append(mBusinessInfo!!)
    }
    return sb.toString()
  }
}

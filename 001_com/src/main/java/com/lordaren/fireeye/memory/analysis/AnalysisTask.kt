/*
 * Holds one run's requested bitmask, output folder, finished bits, report map, start time and
 * result.
 */
package com.lordaren.fireeye.memory.analysis

import android.os.SystemClock

data class AnalysisTask(
  val type: Int,
  val dir: String,
  var finish: Int = 0,
  val map: HashMap<String, String> = hashMapOf(),
  val startTs: Long = SystemClock.elapsedRealtime(),
  val result: AnalysisResult = AnalysisResult()
)

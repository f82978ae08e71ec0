/*
 * Runs one memory analysis at a time. start checks the type bitmask, free disk space and the
 * output folder, then creates an AnalysisTask and starts three analysts every time, plus one more
 * for each bit set in type. onResult ORs each reported bit into the task's finish mask and records
 * timing and code. When finish equals type, it writes other.json, dispatches event 201, notifies
 * the listener and clears the task so a new run can start. dump and stripDump post a forked heap
 * dump and report success through a callback.
 */
package com.lordaren.fireeye.memory.analysis

import android.os.SystemClock
import com.kwai.koom.javaoom.fastdump.ForkJvmHeapDumper
import com.kwai.koom.javaoom.hprof.ForkStripHeapDumper
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.report.ReportModule
import com.lordaren.fireeye.memory.util.FileUtil
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.MemoryUtil
import com.lordaren.fireeye.memory.util.postDelay
import java.io.File

internal class AnalysisModule(private val mListener: IAnalysisResult) : IInnerAnalysisResult {
  private val mSummaryAnalyst by lazy { SummaryAnalyst(this) }
  private val mDalvikAnalyst by lazy { JavaAnalyst(this) }
  private val mFdAnalyst by lazy { FdAnalyst(this) }
  private val mThreadAnalyst by lazy { ThreadAnalyst(this) }
  private val mModelAnalyst by lazy { ModelInfoAnalyst() }
  private val mProcessAnalyst by lazy { ProcessAnalyst() }
  private val mBusinessAnalyst by lazy { BusinessAnalyst() }
  private val mVssAnalyst by lazy { VssAnalyst(this) }

  private var mAnalystTask: AnalysisTask? = null

  companion object {
    private const val TAG = "AnalysisModule"
  }

  fun start(type: Int, status: MemoryStatus, memoryType: MemoryType = MemoryType.NONE): Boolean {
    // A second start while a task is still pending is refused, so at most one task exists at a
    // time.
    if (null != mAnalystTask) {
      MLog.i(TAG, "onDangerous ignore: previous analyst has not finish! $mAnalystTask")
      return false
    }
    // type is a bitmask of analysts, so a value that is zero or negative is rejected.
    if (type <= 0) {
      MLog.e(TAG, "type is $type")
      return false
    }

    // At least 200 MB must be free in the cache directory before anything is deleted or created.
    if (FileUtil.getSpaceInMB(Constants.Disk.cacheDir) < 200) {
      MLog.e(TAG, "space not enough")
      return false
    }

    // Remove earlier analysis folders, keeping the OOM ones
    File(ReportModule.baseDir).run {
      if (exists() && isDirectory) {
        for (ff in listFiles { _, name -> !name.endsWith("_oom") }) FileUtil.removeFolder(
          ff
        )
      }
    }

    val analystDir = FileUtil.getDir(type, memoryType)

    File(analystDir).run {
      if (!exists()) mkdirs()
      // Checked again because mkdirs can fail; in that case no task is created.
      if (!exists()) {
        MLog.e(TAG, "create dir fail, path: $analystDir")
        return false
      }
    }

    MemoryEvent.onStartAnalysis(type)
    MLog.i(TAG, "start analysis, type $type path: $analystDir")

    val task = AnalysisTask(type, analystDir)
    // The task is stored before any analyst starts, so a result reported during start already
    // finds it.
    mAnalystTask = task
    task.apply {
      mModelAnalyst.start(this)
      mProcessAnalyst.start(this)
      mBusinessAnalyst.start(this)

      // Bits: 1 summary, 2 Java heap, 4 fd, 8 thread, 0x10 vss; for example, type 0x0A starts the
      // thread and Java heap analysts.
      if (type and 1 > 0) {
        mSummaryAnalyst.start(this)
      }
      if (type and 4 > 0) {
        mFdAnalyst.start(this)
      }
      if (type and 8 > 0) {
        mThreadAnalyst.start(this)
      }
      if (type and 0x10 > 0) {
        mVssAnalyst.start(this)
      }
      if (type and 2 > 0) {
        mDalvikAnalyst.start(this)
      }
    }
    return true
  }

  override fun onResult(type: Int, code: Int) {
    MLog.i(TAG, "onResult type $type, code $code")

    // Results that arrive when no task is pending are ignored.
    mAnalystTask?.let {
      // With type 0x0A, a thread result makes finish 8, and a later Java heap result makes it
      // 0x0A, which completes the run.
      it.finish = it.finish or type
      // Stores entries such as "8_t" (milliseconds since the task started) and "8_c" (the reported
      // code).
      it.map[type.toString() + "_t"] = (SystemClock.elapsedRealtime() - it.startTs).toString()
      it.map[type.toString() + "_c"] = code.toString()
      if (it.type == it.finish) {
        it.map["type"] = it.type.toString()

        // other.json holds the last path segment of the task folder followed by the rendered
        // result text.
        val otherInfo =
          "time_type: " + it.dir.substringAfterLast(File.separator) + "\n" + it.result.toString()
        FileUtil.save(otherInfo, "${it.dir}/other.json")

        MemoryEvent.dispatch(201, it.map, it.dir)
        onAnalystEnd(it.dir)
        // Cleared only after onAnalystEnd, which reads mAnalystTask to hand its result to the
        // listener.
        mAnalystTask = null
        MLog.i(TAG, "onResult finish!")
      }
    }
  }

  private fun onAnalystEnd(dir: String) {
    MLog.i(TAG, "onAnalystEnd $dir")
    MemoryEvent.onAnalystEnd(dir)
    mListener.onResult(dir, mAnalystTask?.result)
  }

  fun dump(path: String, callback: (Boolean) -> Unit) {
    postDelay(
      {
        // Without the loaded native library no dump is tried, and false is reported; an old file
        // at path is deleted first, and any throwable becomes false.
        val result = if (MemoryUtil.sIsSoLoaded) {
          try {
            File(path).run {
              if (exists()) delete()
            }
            val dumper = ForkJvmHeapDumper.getInstance()
            dumper.dump(path)
          } catch (th: Throwable) {
            MLog.e(TAG, "dump exception!", th)
            false
          }
        } else {
          false
        }
        callback(result)
      }, 0L
    )
  }

  fun stripDump(path: String, callback: (Boolean) -> Unit) {
    postDelay(
      {
        // Same flow as dump, but uses the strip heap dumper.
        val result = if (MemoryUtil.sIsSoLoaded) {
          try {
            File(path).run {
              if (exists()) delete()
            }
            val dumper = ForkStripHeapDumper.getInstance()
            dumper.dump(path)
          } catch (th: Throwable) {
            MLog.e(TAG, "dump exception!", th)
            false
          }
        } else {
          false
        }
        callback(result)
      }, 0L
    )
  }
}

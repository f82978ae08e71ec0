/*
 * Has MemoryUtil write smaps.txt into task.dir, plus smaps_raw.txt when needRawSmaps is set, then
 * reports code 16 with SUCCESS; when VSS analysis is disabled it reports DISABLE and writes
 * nothing.
 */
package com.lordaren.fireeye.memory.analysis

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.util.MemoryUtil

class VssAnalyst(private val mListener: IInnerAnalysisResult) : IAnalyst {
    override fun start(task: AnalysisTask) {
        if (!MemoryManager.config.enableVssAnalysis) {
            mListener.onResult(16, Constants.Error.DISABLE.first.toInt())
            return
        }

        MemoryUtil.vssMapToFile(task.dir + "/smaps.txt")

        if (MemoryManager.config.needRawSmaps) {
            MemoryUtil.vssRawMapToFile(task.dir + "/smaps_raw.txt")
        }
        mListener.onResult(16, Constants.Error.SUCCESS.first.toInt())
    }
}

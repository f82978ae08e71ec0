/*
 * Stores the result of MemoryUtil.readFdList on the task result when fd analysis is enabled, then
 * reports code 4 to the listener with SUCCESS, or with DISABLE and nothing collected.
 */
package com.lordaren.fireeye.memory.analysis

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.util.MemoryUtil

class FdAnalyst(private val mListener: IInnerAnalysisResult) : IAnalyst {

    override fun start(task: AnalysisTask) {

        // Dispatched before the config check, so it fires even when the analysis is disabled; 221
        // follows only a completed read.
        MemoryEvent.dispatch(220)
        if (!MemoryManager.config.enableFdAnalysis) {
            mListener.onResult(4, Constants.Error.DISABLE.first.toInt())
            return
        }

        task.result.mFdInfo = MemoryUtil.readFdList()

        MemoryEvent.dispatch(221)
        mListener.onResult(4, Constants.Error.SUCCESS.first.toInt())
    }
}

/*
 * Stores MemoryUtil.readThreadList() on the task result and reports code 8 to the listener with
 * SUCCESS, or with DISABLE and nothing collected when thread analysis is off.
 */
package com.lordaren.fireeye.memory.analysis

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.util.MemoryUtil

class ThreadAnalyst(private val mListener: IInnerAnalysisResult) : IAnalyst {

    private val TAG = "ThreadAnalyst"

    override fun start(task: AnalysisTask) {

        // Dispatched before the config check, so it fires whether or not the analysis runs; 231
        // follows only a completed read.
        MemoryEvent.dispatch(230)
        if (!MemoryManager.config.enableThreadAnalysis) {
            mListener.onResult(8, Constants.Error.DISABLE.first.toInt())
            return
        }

        task.result.mThreadInfo = MemoryUtil.readThreadList()

        MemoryEvent.dispatch(231)
        mListener.onResult(8, Constants.Error.SUCCESS.first.toInt())
    }
}

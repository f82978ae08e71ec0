/*
 * Stores MemoryUtil.summary() on the task result and reports code 1 to the listener with SUCCESS,
 * or with DISABLE and nothing collected when summary analysis is off.
 */
package com.lordaren.fireeye.memory.analysis

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.util.MemoryUtil

class SummaryAnalyst(private val mListener: IInnerAnalysisResult) : IAnalyst {
    override fun start(task: AnalysisTask) {
        if (!MemoryManager.config.enableSummaryAnalysis) {
            mListener.onResult(1, Constants.Error.DISABLE.first.toInt())
            return
        }

        task.result.mSummaryInfo = MemoryUtil.summary()
        mListener.onResult(1, Constants.Error.SUCCESS.first.toInt())
    }
}

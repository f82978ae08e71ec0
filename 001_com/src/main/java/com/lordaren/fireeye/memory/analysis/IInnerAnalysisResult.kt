package com.lordaren.fireeye.memory.analysis

/** An analyst's outcome for its type bit, to AnalysisModule. */
interface IInnerAnalysisResult {
    fun onResult(type: Int, code: Int)
}

package com.lordaren.fireeye.memory.analysis

/** A finished analysis task's directory and result, to MemoryManager. */
interface IAnalysisResult {
    fun onResult(dir: String, analysisResult: AnalysisResult?)
}

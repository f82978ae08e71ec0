package com.lordaren.fireeye.memory.analysis

interface IAnalyst {
    fun start(task: AnalysisTask)
}

/*
 * When process analysis is enabled, reads the proc status and limits files plus /proc/meminfo
 * through FileUtil.read into the task result; no listener is notified either way.
 */
package com.lordaren.fireeye.memory.analysis

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.util.FileUtil

class ProcessAnalyst : IAnalyst {
    override fun start(task: AnalysisTask) {
        if (!MemoryManager.config.enableProcessAnalysis) {
            return
        }

        task.result.mProcessInfo = FileUtil.read(Constants.Proc.STATUS, Constants.Proc.LIMITS, "/proc/meminfo")
    }
}

package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.memory.common.MemoryType

interface IMonitor {
    fun type(): MemoryType

    /** The analysis bits (1 summary, 2 java heap, 4 fd, 8 thread, 0x10 vss) to run when it turns dangerous. */
    fun analysisType(): Int
}

/*
 * An open base implementation of IMemoryEvent whose callbacks only log through MLog, so a subclass
 * overrides just the ones it needs. onMonitorStatus and techReport do nothing, and
 * attachBusinessInfo returns null.
 */
package com.lordaren.fireeye.memory.common

import com.lordaren.fireeye.memory.collect.MemoryTouchTopType
import com.lordaren.fireeye.memory.util.MLog

/**
 * 事件上报内容
 *
 */
open class MemoryEventAdapter : IMemoryEvent {
    companion object {
        private const val TAG = "MemoryEventAdapter"
    }

    /**
     * Receives the numeric codes that MemoryEvent dispatches, such as 101 and 200, along with the
     * optional map and directory.
     */
    override fun onEvent(event: Int, map: HashMap<String, String>?, dir: String?) {
        MLog.i(TAG, "onEvent $event, $map, $dir")
    }

    override fun onMonitorStatus(status: MemoryStatus) {
    }

    // ---------------------------------- 信息通知 ---------------------------------- //
    override fun onDangerous(type: MemoryType, analysis: Int) {
        MLog.i(TAG, "onDangerous: $type, $analysis")
    }

    override fun onStartAnalysis(analysis: Int) {
        MLog.i(TAG, "onStartAnalysis: $analysis")
    }

    override fun onAnalystEnd(anayslisDir: String) {
        MLog.i(TAG, "onAnalystEnd: $anayslisDir")
    }

    override fun onStartUpload() {
        MLog.i(TAG, "onStartUpload")
    }

    override fun onUploadEnd() {
        MLog.i(TAG, "onUploadEnd")
    }

    override fun onMemoryTouchTop(type: MemoryTouchTopType) {
        MLog.i(TAG, "onMemoryTouchTop type:$type")
    }

    /**
     * Null means no business data is attached.
     */
    override fun attachBusinessInfo(): Map<String, String>? {
        return null
    }

    /**
     * Arguments arrive by position from MemoryEvent.techReport, so cost holds costMs and cost1
     * holds appMem.
     */
    override fun techReport(type: Int, result: Int, cost: Long, cost1: Long) {
    }
}

/*
 * A process-wide singleton that forwards memory notifications to one registered IMemoryEvent
 * handler. Every call is a no-op, and attachBusinessInfo returns null, while no handler is set.
 * Several notifications first dispatch a numeric code through onEvent, then call the specific
 * callback, so a handler sees both in that order.
 */
package com.lordaren.fireeye.memory.common

import com.lordaren.fireeye.memory.collect.MemoryTouchTopType

/**
 * 事件上报内容
 *
 */
object MemoryEvent {

    private var mEventHandler: IMemoryEvent? = null

    /**
     * Replaces any earlier handler; passing null turns all forwarding off.
     */
    fun setHandler(listener: IMemoryEvent?) {
        mEventHandler = listener
    }

    /**
     * The map and dirName arguments default to null.
     */
    fun dispatch(event: Int, map: HashMap<String, String>? = null, dirName: String? = null) {
        mEventHandler?.onEvent(event, map, dirName)
    }


    fun attachBusinessInfo(): Map<String, String>? {
        return mEventHandler?.attachBusinessInfo()
    }


    fun onMonitorStatus(status: MemoryStatus) {
        mEventHandler?.onMonitorStatus(status)
    }

    // ---------------------------------- 信息通知 ---------------------------------- //

    fun onDangerous(type: MemoryType, analysis: Int) {
        // Code 101 reaches onEvent before onDangerous runs.
        dispatch(101)
        mEventHandler?.onDangerous(type, analysis)
    }

    fun onStartAnalysis(analysis: Int) {
        dispatch(200)
        mEventHandler?.onStartAnalysis(analysis)
    }

    /**
     * Unlike the start callbacks, this sends no numeric code.
     */
    fun onAnalystEnd(anayslisDir: String) {
        mEventHandler?.onAnalystEnd(anayslisDir)
    }

    fun onStartUpload() {
        dispatch(300)
        mEventHandler?.onStartUpload()
    }

    /**
     * Sends code 301, then calls the handler's onUploadEnd.
     */
    fun onUploadResult() {
        dispatch(301)
        mEventHandler?.onUploadEnd()
    }

    fun onMemoryTouchTop(type: MemoryTouchTopType) {
        mEventHandler?.onMemoryTouchTop(type)
    }

    /**
     * appMem defaults to 0 when omitted.
     */
    fun techReport(
        type: Int,
        result: Int,
        costMs: Long,
        appMem: Long = 0
    ) {
        mEventHandler?.techReport(type, result, costMs, appMem)
    }
}

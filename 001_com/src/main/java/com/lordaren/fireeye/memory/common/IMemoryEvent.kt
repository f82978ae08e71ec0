/*
 * Declares callbacks that the memory module raises at key points of monitoring, analysis and
 * upload. It also offers a hook for host-supplied key/value context, plus generic event and
 * technical-report calls.
 */
package com.lordaren.fireeye.memory.common

import com.lordaren.fireeye.memory.collect.MemoryTouchTopType

interface IMemoryEvent {

    /**
     * 添加载体环境信息
     */
    fun attachBusinessInfo(): Map<String, String>?

    /**
     * 开始分析关键事件点
     */
    fun onStartAnalysis(analysisType: Int)

    /**
     * 分析结束关键事件点
     * @param dir 分析结果目录
     */
    fun onAnalystEnd(dir: String)

    /**
     * 上传开始事件
     */
    fun onStartUpload()

    /**
     * 上传结束事件
     */
    fun onUploadEnd()

    /**
     * 内存达到监控阈值
     */
    fun onDangerous(memoryType: MemoryType, analysisType: Int)

    fun techReport(type: Int, result: Int, cost: Long, level: Long)
    fun onMonitorStatus(status: MemoryStatus)
    fun onMemoryTouchTop(type: MemoryTouchTopType)
    /**
     * map and dir default to null, so a caller may pass only the event code, such as a
     * Constants.Event value.
     */
    fun onEvent(event: Int, map: HashMap<String, String>? = null,
                dir: String? = null)
}

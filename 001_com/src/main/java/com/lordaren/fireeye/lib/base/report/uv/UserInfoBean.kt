/*
 * Holds one user-info record for the UV report; UVReporter fills it field by field and encodes a
 * one-element list of them. The TYPE_* constants tell the triggers apart: launch, user id set,
 * next day and the six-hour hot timer.
 */
package com.lordaren.fireeye.lib.base.report.uv

/**
 * 上报的用户信息（UV）数据
 */
class UserInfoBean {

    /**
     * type为TYPE_LAUNCHED时为1，其余为0
     */
    var coldStart = 0

    /**
     * launched时为0
     * userSetUserId时为0
     * nextDay时为0
     */
    var isFrontProcess = false

    /**
     * launched时为0
     * userSetUserId时为0
     * nextDay时为0
     */
    var intervalOfColdLaunch:Long = 0

    /**
     * 上报类型，见TYPE_*
     */
    var type = 0
    /**
     * Global.comInfo里的
     * processName
     */
    var processName: String? = null
    /**
     * Global.comInfo里的
     * userId
     */
    var userName: String? = null
    /**
     * 每次都重新获取
     * System.currentTimeMillis()
     */
    var recordTime:Long = 0
    var uploadTime: Long = 0
    /**
     * Global.comInfo里的
     * appVersion
     */
    var verName: String? = null
    /**
     * 默认值"unknown"
     */
    var currentActivityName = "unknown"

    /**
     * 默认值0
     */
    var resumeTime: Long = 0
    /**
     * 默认值0
     */
    var pauseTime: Long = 0
    /**
     * 默认值0
     */
    var lastSessionTime: Long = 0

    /**
     * UVReporter never sets this, so it stays null.
     */
    var lastSessionId: String? = null
    var userKeyValue: Map<String, String>? = null
    var serverKeyValue: Map<String, String>? = null
    var userSceneTag = -1
    var serverSceneTag = -1

    companion object {
        /**
         * In UVReporter, TYPE_LAUNCHED and TYPE_NEXT_DAY advance looperTimes, and only
         * TYPE_LAUNCHED sets coldStart to 1.
         */
        const val TYPE_LAUNCHED = 1
        const val TYPE_USER_SET_USERID = 2
        const val TYPE_NEXT_DAY = 3
        const val TYPE_LAUNCHED_HOT = 4
    }
}

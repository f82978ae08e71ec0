/*
 * Sends daily-active-user reports through a Handler: on cold start, every six hours, shortly after
 * each day rollover, and on user id changes once started. Each trigger builds a UserInfoBean,
 * encodes it with the plugin lists into a request package and posts a PerfUVReportUpload, which
 * answers through onSuccess or onFailure. The looperTimes counter picks the upload type, and the
 * timer and next-day tasks re-post themselves on the same handler.
 */
package com.lordaren.fireeye.lib.base.report.uv

import android.os.Handler

import com.lordaren.fireeye.lib.base.CommonCfgManager
import com.lordaren.fireeye.lib.base.ConfigManager
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.protocol.ProtocolHelper
import com.lordaren.fireeye.lib.base.protocol.fireeye.RqdStrategy
import com.lordaren.fireeye.lib.base.report.upload.PerfUVReportUpload
import com.lordaren.fireeye.lib.base.util.Utils

import kotlin.random.Random

class UVReporter(private val handler: Handler) : IUVReportCallback{
    /**
     * Advanced only by TYPE_LAUNCHED and TYPE_NEXT_DAY beans; exactly 1 selects
     * UPLOAD_TYPE_LAUNCHED, and any other value selects UPLOAD_TYPE_LOOP.
     */
    private var looperTimes = 0 // launched自增1，nextDay自增1

    private var userInfoBean: UserInfoBean? = null

    private var enablePluginTypeList: List<String>? = null
    private var inSafeModeList: List<String>? = null

    /**
     * Set only after a start gets past the empty-list check, so such a call can be retried;
     * onUserIdChanged sends nothing while this is false.
     */
    private var isStarted = false


    fun startUVReport(enablePluginTypeList: List<String>, inSafeModeList: List<String>) {
        if ( isStarted ) {
            FireEyeLog.i(TAG, "[startUVReport] already start")
            return
        }

        FireEyeLog.i(TAG, "[startUVReport] enablePluginTypeList=$enablePluginTypeList, inSafeModeList=$inSafeModeList")

        if (enablePluginTypeList.isEmpty()) {
            FireEyeLog.i(TAG, "[startUVReport] enable plugin is empty, return")
            return
        }

        this.enablePluginTypeList = enablePluginTypeList
        this.inSafeModeList = inSafeModeList

        // Building the cold-start bean here, on the caller's thread, moves looperTimes to 1 before
        // any posted task runs.
        coldStartDauReport()

        addDauReportTimedTask()

        addNextDayDauReportTask()

        isStarted = true
    }

    fun onUserIdChanged(userId: String?) {
        FireEyeLog.i(TAG, "[onUserIdChanged] userId=$userId, isStarted=$isStarted")
        if (isStarted) {
            // The bean takes its user name from Global.comInfo; userId is only logged.
            createDauReportData(UserInfoBean.TYPE_USER_SET_USERID)?.apply {
                handler.post(PerfUVReportUpload(this, this@UVReporter))
            }
        }
    }

    private fun coldStartDauReport() {
        FireEyeLog.i(TAG, "[coldStartDauReport]")
        val userInfoBean = createUserInfoBean(UserInfoBean.TYPE_LAUNCHED)

        handler.post {
            PerfUVReportUpload(createDauReportData(userInfoBean), this@UVReporter).run()
        }
    }

    private fun addDauReportTimedTask() {
        FireEyeLog.i(TAG, "[addDauReportTimedTask] interval=$REPORT_DAU_TIMER_INTERVAL")
        handler.postDelayed(dauReportTimedTask, REPORT_DAU_TIMER_INTERVAL)
    }

    private fun addNextDayDauReportTask() {
        val remainTs = Utils.getTodayRemainMillis()
        // With no time remaining nothing is posted, which ends the next-day chain, since only this
        // method schedules it.
        if (remainTs > 0) {
            val nextDayReportRange = CommonCfgManager.nextDayReportRange
            var delaySecond = 5 //基础延迟5s
            // Random.nextInt needs a positive bound; with range 60 the extra is 0..59, so
            // delaySecond is 5..64 and the task fires 5 to 64 s after remainTs.
            if (nextDayReportRange > 0) {
                val random = Random(System.currentTimeMillis())
                delaySecond += random.nextInt(nextDayReportRange)
            }

            FireEyeLog.i(TAG, "[addNextDayDauReportTask] remainTs=$remainTs, nextDayReportRange=${nextDayReportRange}, delaySecond=$delaySecond")

            handler.postDelayed(nextDayDauReportTask, remainTs + 1000 * delaySecond)
        }
    }

    /**
     * Queues a hot report, then re-posts itself, so it repeats every 21,600,000 ms without
     * advancing looperTimes.
     */
    private val dauReportTimedTask = Runnable {
        FireEyeLog.i(TAG, "[dauReportTimedTask]")
        createDauReportData(UserInfoBean.TYPE_LAUNCHED_HOT)?.apply {
            handler.post(PerfUVReportUpload(this, this@UVReporter))
        }

        addDauReportTimedTask()
    }

    private val nextDayDauReportTask = Runnable {
        FireEyeLog.i(TAG, "[nextDayDauReportTask]")
        createDauReportData(UserInfoBean.TYPE_NEXT_DAY)?.apply {
            handler.post(PerfUVReportUpload(this, this@UVReporter))
        }

        addNextDayDauReportTask()
    }

    /**
     * 上报接口
     */
    override fun onSuccess(strategy: RqdStrategy?) {
        FireEyeLog.i(TAG, "[onSuccess] strategy=$strategy")
        // While ConfigManager.OPEN is false, or when the strategy is null, no config is updated.
        if (!ConfigManager.OPEN) {
            return
        }

        strategy?.apply {
            ConfigManager.updateConfig(this)
        }
    }

    override fun onFailure(errorCode: Int?, errorMsg: String?, t: Throwable?) {
        if (t != null) {
            FireEyeLog.e(TAG, "[onFailure] errorCode=$errorCode, errorMsg=$errorMsg", t)
        }
        else{
            FireEyeLog.e(TAG, "[onFailure] errorCode=$errorCode, errorMsg=$errorMsg")
        }
    }

    /**
     * The bean must be built first: createUserInfoBean may advance looperTimes, which the overload
     * below reads.
     */
    private fun createDauReportData(type: Int): ByteArray? {
        val userInfoBean = createUserInfoBean(type)
        return createDauReportData(userInfoBean)
    }

    private fun createDauReportData(userInfoBean: UserInfoBean): ByteArray? {
        val userInfoBuff = ArrayList<UserInfoBean>()

        // Example: after cold start looperTimes is 1, so launch, hot and user-id reports use type
        // 1; the first next-day bean makes it 2, and later reports use type 2.
        val type = when(looperTimes) {
            1 -> UPLOAD_TYPE_LAUNCHED
            else -> UPLOAD_TYPE_LOOP
        }

        userInfoBuff.add(userInfoBean)

        // Any null in the encoding chain makes the method return null, and only a successful
        // encoding is remembered in the userInfoBean field.
        val uip = ProtocolHelper.encodeUserInfoPackage(userInfoBuff, enablePluginTypeList, inSafeModeList, type)

        uip?.run {
            val data = ProtocolHelper.encodeJceStruct(this)
            val reqPkg = ProtocolHelper.encode2RequestPkg(Global.app, 840, data)
            reqPkg?.run {
                // Must be set before the outer encoding below, since reqPkgBuff is serialized from
                // reqPkg.
                strategylastUpdateTime = ConfigManager.getLocalCfgUpdateTime()
                FireEyeLog.i("ConfigManager", "[createDauReportData] reqPkg.strategylastUpdateTime = ${this.strategylastUpdateTime}")
                val reqPkgBuff = ProtocolHelper.encodeJceStruct(this)
                if (reqPkgBuff != null) {
                    this@UVReporter.userInfoBean = userInfoBean
                }
                return reqPkgBuff
            }

            return null
        }

        return null
    }

    private fun createUserInfoBean(type: Int): UserInfoBean {
        if (type == UserInfoBean.TYPE_LAUNCHED || type == UserInfoBean.TYPE_NEXT_DAY) {
            looperTimes++
        }

        // uploadTime is -1 here, unlike the bean's default of 0.
        val userInfoBean = UserInfoBean().apply {
            this.type = type
            processName = Global.comInfo.processName
            userName = Global.comInfo.userId
            recordTime = System.currentTimeMillis()
            uploadTime = -1
            verName = Global.comInfo.appVersion
            coldStart = if (type == UserInfoBean.TYPE_LAUNCHED) 1 else 0
            isFrontProcess = false
            currentActivityName = "unknown"

            resumeTime = 0
            pauseTime = 0
            lastSessionTime = 0
            intervalOfColdLaunch = 0
            userKeyValue = null
            serverKeyValue = null
            userSceneTag = -1
            serverSceneTag = -1
        }

        return userInfoBean
    }

    companion object {
        // 两次数据间隔6小时发一次dau
        const val REPORT_DAU_TIMER_INTERVAL = 1000 * 60 * 60 * 6L

        const val TAG = "UVReporter"

        const val UPLOAD_TYPE_LAUNCHED = 1
        const val UPLOAD_TYPE_LOOP = 2
    }
}

/*
 * Persists an over-call record string and a process status flag through StorageUtil, under keys
 * built from app version and process name, so each version and process pair keeps separate
 * entries.
 */
package com.tencent.qmethod.monitor.ext.overcall

import com.tencent.qmethod.monitor.PMonitor
import com.tencent.qmethod.monitor.base.PMonitorInitParam
import com.tencent.qmethod.monitor.base.util.StorageUtil
import com.tencent.qmethod.pandoraex.core.collector.utils.AppUtil

/**
 * Stores over-call records and process status, keyed by app version and process name.
 */
object OverCallStorageHelper {

    fun record(info:String){
        StorageUtil.putString(getRecordKey(),info)
    }

    fun getRecord():String?{
        return StorageUtil.getStringOrNull(getRecordKey())
    }

    fun removeRecord(){
        // Clears by overwriting with an empty string rather than deleting the key.
        StorageUtil.putString(getRecordKey(),"")
    }

    fun getProcessStatus():Long{
        // Only 1 is ever written here, so a nonzero result means setProcessStatus ran for this
        // version and process.
        return StorageUtil.getLongOrZero(getProcessKey())
    }

    fun setProcessStatus(){
       StorageUtil.putLong(getProcessKey(),1L)
    }

    private fun getProcessKey(): String {
        // For version 1.2 in process com.app, this gives 1.2_com.app, and getRecordKey gives
        // 1.2_com.app_overCall.
        return PMonitor.getAppProperty(PMonitorInitParam.Property.APP_VERSION) +
                "_" + AppUtil.getProcessName(PMonitor.getConfig().context)
    }

    private fun getRecordKey(): String {
        return getProcessKey() + "_overCall"
    }
}

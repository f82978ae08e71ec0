/*
 * Decides for each plugin whether a sampled feature is on, and keeps that decision until an end
 * time stored in the key-value table. isEnableNow reuses the stored flag while that time lies
 * ahead. When no end time exists or it has passed, it samples again through Utils.sampleRatio,
 * stores a new end time at a later local midnight together with the new flag, and reports the case
 * through ISwitchTypeCallback. isEnableLast only reads the stored flag.
 */
package com.lordaren.fireeye.lib.base

import com.lordaren.fireeye.lib.base.db.DBHandler
import com.lordaren.fireeye.lib.base.db.table.KeyValueTable
import com.lordaren.fireeye.lib.base.plugin.IPlugin
import com.lordaren.fireeye.lib.base.util.Utils
import java.util.Calendar

/**
 * <p>
 *     帮助插件实现通用开关逻辑
 * <ul>
 *  <li> 提供采样率概率采样 </li>
 *  <li> 提供启用与否和结束时间 </li>
 *  <li> 不提供协程支持 </li>
 * </ul>
 * </p>
 */
object PluginCommonSwitch {

    /**
     * Both keys are the plugin name followed by a suffix; for example, plugin "net" uses
     * "net_SUFFIX_SWITCH_END_TS" and "net_SUFFIX_SWITCH_IS_ENABLE".
     */
    private const val SUFFIX_SWITCH_END_TS = "_SUFFIX_SWITCH_END_TS"
    private const val SUFFIX_SWITCH_IS_ENABLE = "_SUFFIX_SWITCH_IS_ENABLE"
    private const val TRUE = "TRUE"
    private const val FALSE = "FALSE"
    private const val TAG = "PluginCommonSwitch"

    /**
     * 获取采样开关最近一次的状态
     */
    private fun isEnableInternal(pluginName: String): Boolean {
        // Yields false when there is no database handler, or when the value is missing, blank or
        // not a String; only the exact text TRUE counts as enabled.
        val isEnable = Global.dbHelper?.dbHandler?.search(KeyValueTable("$pluginName$SUFFIX_SWITCH_IS_ENABLE")) {} as? String
        return if (!isEnable.isNullOrBlank()) {
            TRUE == isEnable
        } else{
            false
        }
    }

    /**
     * 获取插件最近一次的开关状态
     */
    fun isEnableLast(plugin: IPlugin): Boolean {
        val pluginName = plugin.pluginName()
        FireEyeLog.i(TAG, "[isLastEnable] pluginName=$pluginName, plugin=$plugin")
        return isEnableInternal(pluginName)
    }

    /**
     * 获取本次的采样开关状态
     *
     * @param plugin 插件
     * @param ratio 采样率
     * @param typeCallback 开关状态
     * @param amount 开关持续的天数，至少为 1
     * @return 开关状态
     */
    @JvmOverloads
    fun isEnableNow(
        plugin: IPlugin,
        ratio: Double,
        typeCallback: ISwitchTypeCallback? = null,
        amount: Int = 1
    ): Boolean {
        val pluginName = plugin.pluginName()
        FireEyeLog.i(TAG, "[isEnableNow] pluginName=$pluginName, ratio=$ratio, amount=$amount, plugin=$plugin")
        if (amount < 1) {
            throw RuntimeException("[isEnableNow] param 'amount' must equal or bigger than 1")
        }

        var isHit = false
        val dbHandler: DBHandler? = Global.dbHelper?.dbHandler

        if (dbHandler != null) {
            // A missing or non-numeric end time falls back to 0, which is then treated as a first
            // run.
            val endTs = (dbHandler.search(KeyValueTable("$pluginName$SUFFIX_SWITCH_END_TS")) {} as? String)
                ?.let{
                    return@let it.toLongOrNull()
                } ?: 0L
            val curTs = System.currentTimeMillis()
            FireEyeLog.i(TAG, "[isEnableNow] endTs=$endTs, curTs=$curTs")

            if (endTs <= 0 || curTs >= endTs) {
                isHit = Utils.sampleRatio(ratio)
                // For example, amount 1 at 15:30 gives the next local midnight, so the window
                // lasts only 8.5 hours; each extra unit of amount adds a whole day.
                val newEndTs = getEndTs(amount)
                FireEyeLog.i(TAG, "[isEnableNow] newEndTs=$newEndTs, isHit=$isHit")
                dbHandler.update(KeyValueTable("$pluginName$SUFFIX_SWITCH_END_TS", "$newEndTs")) { 0L }
                dbHandler.update(
                    KeyValueTable(
                        "$pluginName$SUFFIX_SWITCH_IS_ENABLE",
                        if (isHit) TRUE else FALSE
                    )
                ) { 0L }
                // An end time of 0 or less means nothing usable was stored, so the case is FIRST;
                // a stored time that has passed is RESET.
                if(endTs <= 0) {
                    typeCallback?.switchType(SwitchType.FIRST)
                }else{
                    typeCallback?.switchType(SwitchType.RESET)
                }
            } else {
                typeCallback?.switchType(SwitchType.REUSE)
                // Inside the window the stored flag is returned, so a changed ratio takes effect
                // only after the end time passes.
                isHit = isEnableInternal(pluginName)
            }
        } else {
            // Without a handler nothing is stored, and false is returned on every call.
            FireEyeLog.e(TAG, "[isEnableNow] something wrong, dbHelper = null")
            typeCallback?.switchType(SwitchType.UNKNOWN)
        }

        return isHit
    }

    /**
     * 获取开关的结束时间
     *
     * @param amount 距离当前时间（凌晨）的天数
     * @return 开关的结束时间
     */
    private fun getEndTs(amount: Int = 1): Long {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, amount)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * 开关状态
     * UNKNOWN dbHelper 未初始化等导致无法确定的开关状态
     * FIRST 第一次进行开关的计算
     * RESET 开关超时的情况下重置
     * REUSE 使用上次的开关状态
     */
    enum class SwitchType(val value: Int) {
        UNKNOWN(0), FIRST(1), RESET(2), REUSE(3)
    }

    /**
     * 开关回调
     */
    interface ISwitchTypeCallback{
        fun switchType(type: SwitchType)
    }
}

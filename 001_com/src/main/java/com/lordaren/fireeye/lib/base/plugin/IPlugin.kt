/*
 * Declares the contract a diagnostic plugin fulfils, from setup with the Application through
 * enabling and teardown to handing issues over for reporting.
 */
package com.lordaren.fireeye.lib.base.plugin

import android.app.Application
import com.lordaren.fireeye.lib.base.report.Issue
import org.json.JSONObject

/**
 * Only the list overload of reportIssue has a default, an empty body.
 */
interface IPlugin {

    /**
     * 插件名称
     */
    fun pluginName(): String

    /**
     * 该设备是否支持该检测项目
     */
    fun isSupport(): Boolean

    /**
     * 初始化该插件
     */
    fun init(app: Application)

    /**
     * 启动插件
     */
    fun enable(): List<String>?

    /**
     * 禁用插件
     */
    fun disable()

    /**
     * 反初始化插件，销毁数据
     */
    fun destroy()

    /**
     * 更新配置信息
     */
    fun updateConfig(config: JSONObject?)

    /**
     * 上报数据
     */
    fun reportIssue(issue: Issue)

    /**
     * 上报某个诊断项的全部数据，默认不处理
     */
    fun reportIssue(issueList: List<Issue>) {

    }
}

/*
 * Holds process-wide mutable state in static fields. dbHelper, app and fireEyeDir start null and
 * are never set here, so readers must handle null, as PluginCommonSwitch does with dbHelper.
 */
package com.lordaren.fireeye.lib.base

import android.app.Application
import com.lordaren.fireeye.lib.base.db.DBHelper
import com.lordaren.fireeye.lib.base.report.ComInfo
import java.io.File

class Global{
    companion object {
        /**
         * 数据库辅助类
         */
        @JvmField
        var dbHelper: DBHelper? = null
        /**
         * app 引用
         */
        @JvmField
        var app: Application? = null
        /**
         * 上报公共信息
         */
        @JvmField
        var comInfo: ComInfo = ComInfo()
        /**
         * FireEye 目录
         */
        @JvmField
        var fireEyeDir: File? = null
    }
}

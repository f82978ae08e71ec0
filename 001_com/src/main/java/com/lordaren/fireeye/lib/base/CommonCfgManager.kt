package com.lordaren.fireeye.lib.base

/** The settings that CommCfgPlugin takes from the server's common config. */
object CommonCfgManager {
    /** The next day's uv report goes out at a random second within this range after midnight. */
    @Volatile
    var nextDayReportRange: Int = 5400
}

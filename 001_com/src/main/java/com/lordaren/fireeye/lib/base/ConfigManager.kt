package com.lordaren.fireeye.lib.base

import com.lordaren.fireeye.lib.base.db.table.KeyValueTable
import com.lordaren.fireeye.lib.base.protocol.fireeye.RqdStrategy
import com.lordaren.fireeye.lib.base.util.download.saveToFile
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The plugins' config. The server answers a UV report with an RqdStrategy that names the config
 * file (JSON, one object per plugin name) and its update time; the file is fetched into the
 * fire-eye folder, and FireEye.start hands each plugin its part at the next start. The url and the
 * time are kept in the key-value table, and the time goes back with each UV report.
 */
object ConfigManager {
    private const val TAG = "ConfigManager"
    private const val KEY_CFG_URL = "perf_cfg_url"
    private const val KEY_CFG_UPDATE_TIME = "perf_cfg_update_time"
    private const val CFG_FILE_NAME = "perf_cfg.json"
    private const val TIMEOUT_MS = 30_000

    /** Whether the server's strategy is taken in. */
    const val OPEN = true

    /**
     * Fetches the config that the strategy names when it is newer than the local one. A failed
     * fetch or a file that isn't JSON leaves the local config as it was.
     */
    @Synchronized
    fun updateConfig(strategy: RqdStrategy) {
        val url = strategy.url
        val dir = Global.fireEyeDir
        if (url.isNullOrEmpty() || dir == null || strategy.strategylastUpdateTime <= getLocalCfgUpdateTime()) {
            FireEyeLog.i(TAG, "[updateConfig] nothing new, url=$url, time=${strategy.strategylastUpdateTime}")
            return
        }
        val tmpFile = File(dir, "$CFG_FILE_NAME.tmp")
        if (!download(url, tmpFile)) {
            return
        }
        try {
            JSONObject(tmpFile.readText())
        } catch (e: Exception) {
            FireEyeLog.e(TAG, "[updateConfig] not a config, url=$url", e)
            tmpFile.delete()
            return
        }
        val cfgFile = File(dir, CFG_FILE_NAME)
        cfgFile.delete()
        if (!tmpFile.renameTo(cfgFile)) {
            tmpFile.delete()
            return
        }
        put(KEY_CFG_URL, url)
        put(KEY_CFG_UPDATE_TIME, strategy.strategylastUpdateTime.toString())
        FireEyeLog.i(TAG, "[updateConfig] saved config of ${strategy.strategylastUpdateTime} from $url")
    }

    /** The url that the local config came from, or null when there is none. */
    fun getLocalCfgUrl(): String? = search(KEY_CFG_URL)

    /** The update time of the local config; 0 while there is no config file. */
    fun getLocalCfgUpdateTime(): Long {
        if (getCfgFile()?.exists() != true) {
            return 0
        }
        return search(KEY_CFG_UPDATE_TIME)?.toLongOrNull() ?: 0
    }

    /** The local config, or null when there is none or it can't be read. */
    fun getLocalConfig(): JSONObject? {
        val file = getCfgFile()
        if (file == null || !file.exists()) {
            return null
        }
        return try {
            JSONObject(file.readText())
        } catch (e: Exception) {
            FireEyeLog.e(TAG, "[getLocalConfig] err=", e)
            null
        }
    }

    private fun getCfgFile(): File? = Global.fireEyeDir?.let { File(it, CFG_FILE_NAME) }

    private fun download(url: String, file: File): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                FireEyeLog.e(TAG, "[download] url=$url, code=${connection.responseCode}")
                false
            } else {
                val totalSize = connection.contentLength.toLong()
                connection.inputStream.use { it.saveToFile(file, totalSize, null) }
            }
        } catch (e: Throwable) {
            FireEyeLog.e(TAG, "[download] url=$url, err=", e)
            false
        } finally {
            connection?.disconnect()
        }
    }

    private fun put(key: String, value: String) {
        Global.dbHelper?.dbHandler?.update(KeyValueTable(key, value)) { 0L }
    }

    private fun search(key: String): String? {
        return Global.dbHelper?.dbHandler?.search(KeyValueTable(key)) { null } as? String
    }
}

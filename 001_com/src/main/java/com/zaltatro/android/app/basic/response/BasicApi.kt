package com.zaltatro.android.app.basic.response

import com.google.gson.Gson
import com.zaltatro.android.app.config.AppConfigKeys
import com.zaltatro.android.common.callback.AbsResponseCallback
import com.zaltatro.common.app.KGCommonApplication
import com.zaltatro.common.config.ConfigKey
import com.zaltatro.common.config.ConfigManager2
import com.zaltatro.common.config.ListenConfigKeys
import com.zaltatro.common.filemanager.protocol.NetMusicSecondaryProtocol
import com.zaltatro.common.network.RequestExecutor2
import com.zaltatro.common.network.protocol.ProtocolRequest
import com.zaltatro.common.useraccount.utils.CodeUtils
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.Md5Helper
import java.util.Hashtable

/**
 * The basic mode's server calls.
 */
object BasicApi {

    /**
     * Reads one entry of the general config by its keyword, signed as the app's other general
     * config requests are. A failed request gives status 0 and no data.
     */
    @JvmStatic
    fun searchGeneral(keyword: String): GeneralResponse {
        val appId = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid)
        val appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey)
        val clientVer = CodeUtils.getVersionCode(KGCommonApplication.getContext())
        val clientTime = System.currentTimeMillis().toString()
        val params = Hashtable<String, Any>(8)
        params["appid"] = appId
        params["clientver"] = clientVer
        params["clienttime"] = clientTime
        params["keyword"] = keyword
        params["key"] = Md5Helper.md5(appId.toString() + appKey + clientVer + clientTime)
        val request = GeneralConfigRequest()
        request.setParams(params)
        val callback = GeneralConfigCallback()
        try {
            RequestExecutor2.create().execute(request, callback)
        } catch (e: Exception) {
            DebugLog.log("BasicApi", "searchGeneral failed: $e")
        }
        val holder = arrayOfNulls<GeneralResponse>(1)
        callback.getResponseData(holder)
        return holder[0] ?: GeneralResponse(0, 0, null)
    }

    /**
     * Asks the audio tracker for the play urls of one song, by its hash and song id. A failed
     * request or reply gives a response without urls.
     */
    @JvmStatic
    fun fetchTrackerInfo(hash: String?, songId: String): UrlResponse {
        val params = Hashtable<String, Any>(4)
        params["hash"] = hash ?: ""
        params["songid"] = songId
        val request = NetMusicSecondaryProtocol(false, false, false)
        request.setParams(params)
        val callback = TrackerCallback()
        try {
            RequestExecutor2.create().execute(request, callback)
        } catch (e: Exception) {
            DebugLog.log("BasicApi", "fetchTrackerInfo failed: $e")
        }
        val holder = arrayOfNulls<UrlResponse>(1)
        callback.getResponseData(holder)
        return holder[0] ?: UrlResponse(null)
    }

    private class TrackerCallback : AbsResponseCallback<Array<UrlResponse?>>() {
        override fun getResponseData(result: Array<UrlResponse?>) {
            val text = responseString ?: return
            try {
                result[0] = Gson().fromJson(text, UrlResponse::class.java)
            } catch (e: Exception) {
                DebugLog.log("BasicApi", "tracker parse error: $e")
            }
        }
    }

    private class GeneralConfigRequest : ProtocolRequest() {
        override fun getRequestType(): String = "GET"

        override fun getConfigKey(): ConfigKey = AppConfigKeys.listenHifiUrlGetGeneralConfig
    }

    private class GeneralConfigCallback : AbsResponseCallback<Array<GeneralResponse?>>() {
        override fun getResponseData(result: Array<GeneralResponse?>) {
            val text = responseString ?: return
            try {
                result[0] = Gson().fromJson(text, GeneralResponse::class.java)
            } catch (e: Exception) {
                DebugLog.log("BasicApi", "general config parse error: $e")
            }
        }
    }
}

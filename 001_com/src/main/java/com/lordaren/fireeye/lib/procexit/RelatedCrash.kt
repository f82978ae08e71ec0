/*
 * Converts a crash record, made of a numeric type and a crash description, to JSON and back.
 * toJSONObject writes only the description fields that are non-null, and fromJSONString turns any
 * missing key back into null, so null fields survive a round trip.
 */
package com.lordaren.fireeye.lib.procexit

import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.brigde.CrashDesc
import org.json.JSONObject

data class RelatedCrash(val type: Int, val crashDesc: CrashDesc) {
    companion object {
        const val TYPE_ANR = 1

        const val TYPE_JAVA_CRASH = 2

        const val TYPE_NATIVE_CRASH = 3

        private const val TYPE = "type"

        private const val EXP_UUID = "exp_uuid"

        private const val EXP_TYPE = "exp_type"

        private const val EXP_MSG = "exp_msg"

        private const val EXP_STACK = "exp_stack"


        /**
         * A null description field is left out rather than written as a JSON null, and
         * fromJSONString relies on this through its has() checks.
         */
        fun toJSONObject(relatedCrash: RelatedCrash): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put(TYPE, relatedCrash.type)
            relatedCrash.crashDesc.exceptionUuid?.apply { jsonObject.put(EXP_UUID, this) }
            relatedCrash.crashDesc.exceptionType?.apply { jsonObject.put(EXP_TYPE, this) }
            relatedCrash.crashDesc.exceptionMsg?.apply { jsonObject.put(EXP_MSG, this) }
            relatedCrash.crashDesc.exceptionStack?.apply { jsonObject.put(EXP_STACK, this) }
            return jsonObject
        }

        /**
         * Any parse failure is logged and returns null. A missing type becomes 0 through optInt,
         * which matches none of the TYPE constants. For example, {"type":2,"exp_msg":"boom"} gives
         * type 2 (TYPE_JAVA_CRASH), message "boom" and the other three fields null.
         */
        fun fromJSONString(jsonStr: String): RelatedCrash? {
            return try {
                val jsonObj = JSONObject(jsonStr)
                RelatedCrash(
                    jsonObj.optInt(TYPE), CrashDesc(
                        if (jsonObj.has(EXP_UUID)) jsonObj.optString(
                            EXP_UUID
                        ) else null,
                        if (jsonObj.has(EXP_TYPE)) jsonObj.optString(
                            EXP_TYPE
                        ) else null,
                        if (jsonObj.has(EXP_MSG)) jsonObj.optString(EXP_MSG) else null,
                        if (jsonObj.has(EXP_STACK))
                            jsonObj.optString(EXP_STACK) else null
                    )
                )
            } catch (e: Throwable) {
                FireEyeLog.e("FireEye", "[fromJSON] err=", e)
                null
            }
        }
    }
}

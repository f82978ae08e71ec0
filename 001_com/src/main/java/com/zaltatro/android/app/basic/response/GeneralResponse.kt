/*
 * Gson model for a response envelope with a status, an error code and an optional data payload.
 * Equality is value-based across all fields.
 */
package com.zaltatro.android.app.basic.response

import com.google.gson.annotations.SerializedName

class GeneralResponse(
        @SerializedName("status") private val status: Int,
        @SerializedName("error_code") private val errorCode: Int,
        @SerializedName("data") val data: Data?) {

    /**
     * Gson fills these lateinit fields. If the JSON lacks one, equals, hashCode and toString throw
     * UninitializedPropertyAccessException when they read it.
     */
    class Data {
        @SerializedName("value")
        lateinit var value: String
            /**
             * Readable from outside but settable only inside the class or through Gson's
             * reflection.
             */
            private set

        @SerializedName("info")
        private lateinit var info: String

        @SerializedName("update_time")
        private lateinit var updateTime: String

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false
            return value == other.value
                    && info == other.info
                    && updateTime == other.updateTime
        }

        override fun hashCode(): Int {
            var result = value.hashCode()
            result = 31 * result + info.hashCode()
            result = 31 * result + updateTime.hashCode()
            return result
        }

        override fun toString(): String {
            return "Data(value=$value, info=$info, updateTime=$updateTime)"
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeneralResponse) return false
        return status == other.status
                && errorCode == other.errorCode
                && data == other.data
    }

    override fun hashCode(): Int {
        // Combines the fields with multiplier 31; for example, status 1, errorCode 0 and null data
        // give 31*(31*1+0)+0 = 961.
        var result = status
        result = 31 * result + errorCode
        // A null data counts as 0, so responses without a payload still hash consistently.
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HiFiGeneralModel(status=$status, errorCode=$errorCode, data=$data)"
    }
}

/*
 * Lists the known quality names and maps Viper quality names to numeric codes when no positive
 * code is given. isViperQuality works differently: it tests a code against values taken from
 * AudioQuality.
 */
package com.zaltatro.common.quality

import com.zaltatro.common.entity.AudioQuality
import org.json.JSONArray

/**
 * 音质类型
 * 常规音质（128、320、flac、high）
 * 环绕声（dolby）
 * Viper音质（viper_atmos、viper_tape、viper_clear）
 */
object QualityUtils {

    @JvmStatic
    fun getQualityNames(): JSONArray = JSONArray().apply {
        put("128")
        put("320")
        put("flac")
        put("high")
        put("dolby")
        put("viper_atmos")
        put("viper_tape")
        put("viper_clear")
    }

    /**
     * 转换音质值，音质值未指定时按名称转换
     */
    @JvmStatic
    fun resolveQualityCode(qualityCode: Int, name: String?): Int = when {
        // A positive code passes through unchanged, so (320, "viper_tape") gives 320. Only a zero
        // or negative code is replaced from the name: (0, "viper_tape") gives 101, and (0, "flac")
        // or a null name gives back 0.
        qualityCode > 0 -> qualityCode
        name.isNullOrEmpty() -> qualityCode
        else -> when (name) {
            "viper_atmos" -> 100
            "viper_tape" -> 101
            "viper_clear" -> 102
            else -> qualityCode
        }
    }

    /**
     * 音质是否为伴星音质（VIPER_CLEAR、VIPER_MASTERTAPE）
     */
    @JvmStatic
    fun isViperQuality(quality: Int): Boolean {
        return quality == AudioQuality.QUALITY_VIPER_CLEAR.code ||
                quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.code
    }
}

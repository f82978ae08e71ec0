/*
 * Converts between the cloud API's quality codes and AudioQuality ids: code 4 maps to the hi-res
 * id and 5 to the DSD id. Every other value passes through unchanged in both directions.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.common.entity.AudioQuality;

/**
 * 云接口质量编号转换类
 */
public class QualityMapper {

    public static int toQualityId(int code) {
        int result = code;
        switch (code) {
            case 4:
                // 高解析
                result = AudioQuality.QUALITY_HI_RES.getCode();
                break;
            case 5:
                // DSD
                result = AudioQuality.QUALITY_DSD.getCode();
                break;
        }
        return result;
    }

    /**
     * Hi-res is checked before DSD; an id that matches neither comes back as is.
     */
    public static int toQualityCode(int qualityId) {
        if (qualityId == AudioQuality.QUALITY_HI_RES.getCode()) {
            return 4;
        }
        if (qualityId == AudioQuality.QUALITY_DSD.getCode()) {
            return 5;
        }
        return qualityId;
    }
}

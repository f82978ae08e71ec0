/*
 * Turns the audio equalizer preferences into an EasyTraceIds value for exit tracing. Normal EQ is
 * checked before viper EQ, so when both report open, the normal selection decides the result.
 */
package com.zaltatro.framework.exit;

import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

class ExitTraceMapper {

    // Maps the currently selected sound effect to its trace id, or null when none applies.
    public static EasyTraceIds getExitTrace() {
        if (AudioSettingsPreferences.getInstance().isNormalEqOpen()) {
            // Normal EQ selections 1 through 7 each map to their own id. Any other value, for
            // example 0 or 8, gives NORMAL_EQ_OTHER, so an open normal EQ never yields null.
            switch (AudioSettingsPreferences.getInstance().getNormalEqSelect()) {
                case 1:
                    return EasyTraceIds.NORMAL_EQ_1;
                case 2:
                    return EasyTraceIds.NORMAL_EQ_2;
                case 3:
                    return EasyTraceIds.NORMAL_EQ_3;
                case 4:
                    return EasyTraceIds.NORMAL_EQ_4;
                case 5:
                    return EasyTraceIds.NORMAL_EQ_5;
                case 6:
                    return EasyTraceIds.NORMAL_EQ_6;
                case 7:
                    return EasyTraceIds.NORMAL_EQ_7;
                default:
                    return EasyTraceIds.NORMAL_EQ_OTHER;
            }
        } else if (AudioSettingsPreferences.getInstance().isViperEqOpen()) {
            // This switch has no default. Only 0, -1, -2, -3, -8 and -9 map to ids, so a selection
            // such as -4 leaves the switch and reaches the null return.
            switch (AudioSettingsPreferences.getInstance().getViperEqSelect()) {
                case 0:
                    return EasyTraceIds.VIPER_EQ_0;
                case -1:
                    return EasyTraceIds.VIPER_EQ_MINUS_1;
                case -2:
                    return EasyTraceIds.VIPER_EQ_MINUS_2;
                case -3:
                    return EasyTraceIds.VIPER_EQ_MINUS_3;
                case -8:
                    return EasyTraceIds.VIPER_EQ_MINUS_8;
                case -9:
                    return EasyTraceIds.VIPER_EQ_MINUS_9;
            }
        }
        // Reached when neither EQ is open, or when the viper EQ selection is not one of the listed
        // values.
        return null;
    }

    public static EasyTraceIds getExitTraceByCode(int messageWhat,boolean isFun) {
        return null;
    }
}

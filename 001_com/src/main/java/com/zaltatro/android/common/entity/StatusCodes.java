/*
 * Classifies integer status codes. isSpecialCode picks 300 and codes whose last two digits,
 * shifted by 1000, are 2 or 5. normalizeCode adds 2 to any other code, and isErrorCode treats -195
 * and below as errors.
 */
package com.zaltatro.android.common.entity;

public class StatusCodes {
    public static boolean isSpecialCode(int statusCode) {
        boolean result = false;
        if (statusCode == 300) {
            result = true;
        } else if (statusCode % 100 != 0 && statusCode != 1 && statusCode != 0) {
            // Adding 1000 keeps codes from -1000 upward non-negative for %. For example, 402 and 5
            // pass, -98 gives 902 and passes, and -3 gives 997 and fails. Below -1000 the
            // remainder is negative and never matches.
            if ((statusCode + 1000) % 100 == 2 || (statusCode + 1000) % 100 == 5) {
                result = true;
            }
        }
        return result;
    }

    public static int normalizeCode(int statusCode) {
        if (isSpecialCode(statusCode)) {
            return statusCode;
        } else {
            // For example, 200 gives 202. Integer.MAX_VALUE is not special, so adding 2 wraps it
            // to a negative.
            return statusCode + 2;
        }
    }

    public static boolean isErrorCode(int statusCode) {
        return statusCode <= -195;
    }
}

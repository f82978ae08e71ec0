/*
 * Maps the device's phone type and the name of its active network to numeric codes, with -1 for
 * anything not recognised.
 */
package com.zaltatro.common.datacollect.helper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

public class NetworkTypeUtil {
    public static class NetworkType {
        public static long getPhoneNetworkType(){
            int phoneType = DisplayUtils.getPhoneType();
            // Phone types 1 to 3 pass through unchanged, and any other value returns -1.
            if (phoneType == 1){
                return   1;
            } else if (phoneType == 2){
                return  2;
            } else if (phoneType == 3){
                return 3;
            }
            return -1;
        }

        public static long getActiveNetworkType(){
            String p = NetworkUtils.getNetworkTypeName(KGCommonApplication.getContext());
            // Names are matched exactly and case-sensitively: "wifi" gives 1, "2G" 2, "3G" 3 and
            // "4G" 4. Any other name, including null, returns -1.
            if ("wifi".equals(p)){
                return  1;
            } else if ("2G".equals(p)){
                return   2;
            } else if ("3G".equals(p)){
                return   3;
            } else if ("4G".equals(p)){
                return  4;
            }
            return -1;
        }
    }
}

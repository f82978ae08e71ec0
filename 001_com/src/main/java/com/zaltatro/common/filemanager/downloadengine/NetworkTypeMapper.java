/*
 * Collapses raw network type codes into buckets 1 to 4, e.g. 10 gives 2, 15 gives 3 and 17 gives
 * 4; unlisted codes give 0.
 */
package com.zaltatro.common.filemanager.downloadengine;

public class NetworkTypeMapper {
    @HashType
    public static int toNetworkType(int netType) {
        switch (netType) {
            case 1:
                return 1;
            case 8:
            case 10:
                return 2;
            case 12:
            case 14:
            case 15:
            case 18:
                return 3;
            case 17:
                return 4;
            default:
                return 0;
        }
    }
}

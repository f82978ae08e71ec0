/*
 * Passes source codes 1 and 2 through unchanged and maps every other value, e.g. 3 or -1, to 0.
 */
package com.zaltatro.common.filemanager.downloadengine;

public class SourceTypeMapper {
    @HashSource
    public static int toSourceType(int src) {
        switch (src) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }
}

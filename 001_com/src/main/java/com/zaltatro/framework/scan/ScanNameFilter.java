package com.zaltatro.framework.scan;

/**
 * Folder names inside WeChat's storage that the local scan leaves out besides its sns and emoji
 * folders: the per-account data folders, which WeChat names by a 32-digit hex digest and which hold
 * voice messages and received media rather than the user's music.
 */
public class ScanNameFilter {

    public static boolean isFiltered(String name) {
        if (name == null || name.length() != 32) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (Character.digit(name.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Accepts file names ending in ".info" in any letter case, e.g. "Theme.INFO", so it can filter a
 * directory listing.
 */
package com.zaltatro.android.skin.download;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class InfoFileFilter implements FilenameFilter {

    public boolean isInfoFile(String filename) {
        if (filename.toLowerCase(Locale.ROOT).endsWith(".info")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return isInfoFile(filename);
    }
}

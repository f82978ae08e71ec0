/*
 * Accepts only .m4a and .amr file names and skips names ending in temp.m4a or temp.amr, such as
 * the temp.m4a path the recorder hands to the playback service.
 */
package com.zaltatro.android.setting.bootsound.util;

import java.io.File;
import java.io.FilenameFilter;

public class BootSoundFileFilter implements FilenameFilter {

    private boolean isAmrFile(String filename) {
        return filename.endsWith(".amr") && !filename.endsWith("temp.amr");
    }

    private boolean isM4aFile(String filename) {
        return filename.endsWith(".m4a") && !filename.endsWith("temp.m4a");
    }

    @Override
    public boolean accept(File file, String name) {
        return isM4aFile(name) || isAmrFile(name);
    }

}

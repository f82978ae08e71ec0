package com.zaltatro.framework.avatar;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the stored avatar images of a folder (.jpg, .jpeg, .png files), leaving out sub-folders
 * and the temporary files that downloads write before renaming.
 */
public class AvatarFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName().toLowerCase(Locale.US);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }
}

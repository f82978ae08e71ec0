package com.zaltatro.framework.scan;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;

/**
 * Sorts out the scanned files whose file name tells no song name (only digits and punctuation,
 * such as "01.mp3", or text that did not decode). Such a file with a tag title is named from the
 * tag (2); one without is set aside as special (1) for the scan screen, which lets the user
 * recognise it by its hash (ScanSpecialResultFragment) or add it as it is. Any other file is a
 * plain song (0).
 */
public class SpecialFileHelper {

    private final ArrayList<SpecialFileInfo> specialFiles = new ArrayList<SpecialFileInfo>();

    public int classify(String fullPath, AudioInfo info) {
        String baseName = FileUtils.getBaseName(fullPath);
        if (hasSongName(baseName)) {
            return 0;
        }
        if (info != null && !TextUtils.isEmpty(info.getTitle())) {
            return 2;
        }
        synchronized (specialFiles) {
            specialFiles.add(new SpecialFileInfo(fullPath, baseName));
        }
        return 1;
    }

    /** A name holds a song name when it decoded cleanly and has at least one letter. */
    private static boolean hasSongName(String name) {
        if (TextUtils.isEmpty(name) || StringUtils.containsInvalidChars(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetter(name.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public SpecialFileInfo[] getSpecialFiles() {
        synchronized (specialFiles) {
            return specialFiles.toArray(new SpecialFileInfo[specialFiles.size()]);
        }
    }

    public void clearSpecialFiles() {
        synchronized (specialFiles) {
            specialFiles.clear();
        }
    }

    public boolean hasSpecialFiles() {
        synchronized (specialFiles) {
            return !specialFiles.isEmpty();
        }
    }
}

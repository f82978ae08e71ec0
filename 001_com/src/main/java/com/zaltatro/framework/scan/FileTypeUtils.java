/*
 * Classifies file paths by folder and extension against the lists in ScanConfig. Extension checks
 * lower-case the path and accept either ".ext" at the end or ".ext" followed by
 * CommonConstants.APPENDED_FILE_SUFFIX. getFileExtension likewise looks past that suffix to the
 * extension in front of it. The encrypted checks drive FileScanner's matcher, and isSpecialFormat
 * also looks on disk for a sibling cue file.
 */
package com.zaltatro.framework.scan;

import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;

import java.io.File;

public class FileTypeUtils {
    private static int limit = 10;
    private static boolean enableFilter = true;
    private static boolean enableScan = true;
    private static boolean enableCache = true;
    private static boolean flag;
    /**
     * These fields are bound once, at class load, to the shared ScanConfig arrays.
     */
    private static String[] folderFilters = ScanConfig.excludedFolders;
    private static String[] downloadFolderList = ScanConfig.downloadFolders;;
    private static String[] audioExtensionList = ScanConfig.audioExtensions;;
    private static String[] encryptedExtensionList = ScanConfig.encryptedExtensions;
    private static String[] encryptedAudioExtensionList = ScanConfig.encryptedAudioExtensions;
    public FileTypeUtils() {
    }



    /**
     * path must be non-null. Only each filter entry is lower-cased, so the path is compared as
     * given: "DCIM/Albummanager/" becomes "dcim/albummanager/" and matches a lower-case path but
     * not one that keeps the capitals. Entries match as substrings anywhere in the path.
     */
    public static boolean containsExcludedPath(String path) {
        boolean contains = false;
        String[] folders = folderFilters;
        int folderCount = folders.length;

        for(int index = 0; index < folderCount; ++index) {
            String folder = folders[index];
            if (path.contains(folder.toLowerCase())) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * Null or empty input is returned unchanged. Lower-casing is used only for the suffix test, so
     * the returned extension keeps its case. A trailing dot or no dot at all gives "", as for "a."
     * and "a". If the suffix is present but there is no earlier dot, the plain rule below applies.
     */
    public static String getFileExtension(String path) {
        if (path != null && path.length() > 0) {
            // Return the real extension in front of the appended suffix
            if (path.toLowerCase().endsWith(CommonConstants.APPENDED_FILE_SUFFIX)) {
                int start = path.lastIndexOf(".");
                int start2 = path.lastIndexOf(".", start - 1);
                if (start2 != -1) {
                    return path.substring(start2 + 1, start);
                }
            }

            int i = path.lastIndexOf('.');
            return i > -1 && i < path.length() - 1 ? path.substring(i + 1) : "";
        } else {
            return path;
        }
    }

    public static boolean hasEncryptedExtension(String path) {
        return endsWithAnyExtension(path, encryptedExtensionList);
    }

    public static boolean hasEncryptedAudioExtension(String path) {
        return endsWithAnyExtension(path, encryptedAudioExtensionList);
    }

    /**
     * basicAudioExtensions is audioExtensions without vpr, so a .vpr name passes isAudioFileName
     * but not this.
     */
    public static boolean isSupportedAudioName(String name) {
        return endsWithAnyExtension(name, ScanConfig.basicAudioExtensions);
    }


    /**
     * Empty or whitespace-only paths give false. List entries are used without a dot and are not
     * lower-cased, so they must be lower case to match; "Song.MP3" matches "mp3".
     */
    public static boolean endsWithAnyExtension(String path, String[] extensionList) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            boolean match = false;
            String[] extensions = new String[0];
            int extensionCount = 0;
            if (path.trim().length() > 0) {
                extensions = extensionList;
                extensionCount = extensionList.length;
            }

            for(int i = 0; i < extensionCount; ++i) {
                String e = extensions[i];
                if (path.toLowerCase().endsWith("." + e) || path.toLowerCase().endsWith("." + e + CommonConstants.APPENDED_FILE_SUFFIX)) {
                    match = true;
                    break;
                }
            }

            return match;
        }
    }

    /**
     * file must be non-null, and only its name is tested, not its folders.
     */
    public static boolean isAudioFile(File file) {
        return isAudioFileName(file.getName());
    }

    public static boolean isAudioPath(String path) {
        return isAudioFileName(path);
    }


    /**
     * Runs the same test as endsWithAnyExtension against audioExtensions, but fileName must be
     * non-null.
     */
    public static boolean isAudioFileName(String fileName) {
        boolean match = false;
        int N = 0;
        String[] extensions = new String[0];
        if (fileName.trim().length() > 0) {
            extensions = audioExtensionList;
            N = audioExtensionList.length;
        }

        for(int i = 0; i < N; ++i) {
            String e = extensions[i];
            if (fileName.toLowerCase().endsWith("." + e) || fileName.toLowerCase().endsWith("." + e + CommonConstants.APPENDED_FILE_SUFFIX)) {
                match = true;
                break;
            }
        }

        return match;
    }

    /**
     * Whether the file is of a special format that holds several tracks: an ISO image, or an audio
     * file with a CUE sheet of the same name beside it (a.flac with a.cue). kge files never are.
     */
    public static boolean isSpecialFormat(String path) {
        String ext = getFileExtension(path);
        if (TextUtils.isEmpty(ext) || "kge".equalsIgnoreCase(ext)) {
            return false;
        }
        if ("iso".equalsIgnoreCase(ext)) {
            return true;
        }
        int dot = path.lastIndexOf('.');
        // dot > 0 rules out a path whose only dot is its first character. A cue file never counts
        // as its own sheet, and the sibling cue file is looked up on disk.
        return dot > 0 && !"cue".equalsIgnoreCase(ext) && new File(path.substring(0, dot) + ".cue").exists();
    }

    /**
     * The test is case-sensitive. The path must contain the fixed lower-case folder marker and
     * also "sns" or "emoji" anywhere, unless ScanNameFilter flags fileName. Both arguments must be
     * non-null.
     */
    public static boolean isWechatMediaPath(String path, String fileName) {
        return path.contains("tencent/micromsg") && (path.contains("sns") || path.contains("emoji") || ScanNameFilter.isFiltered(fileName));
    }
}

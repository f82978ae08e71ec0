/*
 * Declares static JNI methods, implemented in native code, that open and release file streams,
 * read from a stream handle, and create encrypted files or read their information.
 */
package com.zaltatro.hw.app.util.hifitool;

/**
 * 调用HiFiTool相关的native方法
 * <ul>
 * <li>CreateFileStream</li>
 * <li>CreateEncryptionFile</li>
 * <li>ReadFile</li>
 * <li>ReleaseFileStream</li>
 * <li>GetEncryptionFileInfo</li>
 * </ul>
 */
class HiFiTool {

    private static boolean initialized;

    static native int CreateFileStream(String filePath, Long fileSize, Object fileStream);

    static native int CreateEncryptionFile(String filePath, String fileStreamLong, Object userObject);

    static native String ReadFile(long fileStream);

    static native void ReleaseFileStream(long fileStream);

    static native int GetEncryptionFileInfo(String filePath, Object userObject);
}

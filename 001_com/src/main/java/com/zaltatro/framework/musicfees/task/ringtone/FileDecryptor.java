/*
 * Prepares ringtone files that FileUtils.needDecrypt flags. DownloadFacade.buildFilePath writes a
 * converted file into a ringtone directory, and a KGFile copy pointing at it is returned, so on
 * that path the caller's object is not changed. decryptNormalFile clears its directory on every
 * call, so only the latest normal output survives. decryptSQFile keeps hash-named files in the SQ
 * directory and reuses them. Files that need no conversion come back as the same instance, though
 * decryptSQFile still sets their quality to super.
 */
package com.zaltatro.framework.musicfees.task.ringtone;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;

/**
 * 解密文件用
 */
public class FileDecryptor {
    private static String tag = "c";

    /**
     * 解密普通文件
     *
     * @return 需要解密时返回一个拷贝，该拷贝才是修改了path, filesize等信息
     */
    public static KGFile decryptNormalFile(KGFile kgfile) {
        String path = kgfile.getFilePath();
        if (DebugLog.isDebug())
            DebugLog.e(tag, "before decryptNormalKGFile:" + kgfile.getFileSize() + " ," + kgfile.getFilePath());

        // When no decryption is needed, the original object is returned unchanged.
        if (FileUtils.needDecrypt(path)) {
            // 解密前先拷贝
            kgfile = copyKGFile(kgfile);
            // 需要转换文件
            FileUtils.deleteDir(CommonConstants.RINGTONE_DECRYPT_DIR);
            // The directory was just deleted, so it is recreated before the output path is built;
            // any earlier normal output is gone at this point.
            File dir = new File(CommonConstants.RINGTONE_DECRYPT_DIR);
            dir.mkdirs();
            String newpath = DownloadFacade.buildFilePath(path, dir.getPath(), CommonConstants.RINGTONE_FILE_EXT);
            // A null result, or one equal to the source path, means no new file was made, so the
            // copy keeps the old path and size.
            if (newpath != null && !newpath.equals(path)) {
                kgfile.setFilePath(newpath);
                // 使用解密后文件的大小
                kgfile.setFileSize(new FileHelper2(newpath).length());
            }
        }
        if (DebugLog.isDebug())
            DebugLog.e(tag, "after decryptNormalKGFile:" + kgfile.getFileSize() + "," + kgfile.getFilePath());
        return kgfile;
    }


    /**
     * 解密铃声(这里会统一解密为绝对音质).
     *
     * @return 返回的KGFile相当于就是SQ铃声文件
     */
    public static KGFile decryptSQFile(KGFile sqkgFile) {
        String path = sqkgFile.getFilePath();
        if (DebugLog.isDebug())
            DebugLog.e(tag, "before decryptSQKGFile:" + sqkgFile.getFileSize() + "," + sqkgFile.getFilePath());

        if (FileUtils.needDecrypt(path)) {

            sqkgFile = copyKGFile(sqkgFile);
            // 需要转换文件
            File dir = new File(CommonConstants.RINGTONE_SQ_DIR);
            dir.mkdirs();
            // 解密出来的SQ铃声以hash命名
            String cachePath = CommonConstants.RINGTONE_SQ_DIR + sqkgFile.getHash() + CommonConstants.RINGTONE_FILE_EXT;
            // A cached output named by hash is reused. For hash abc the path is RINGTONE_SQ_DIR +
            // abc + RINGTONE_FILE_EXT, and in that case the size is not reread.
            if (!hasDecryptedFile(sqkgFile)) {
                // 没有解密出来的文件，需要去解密
                String newpath = DownloadFacade.buildFilePath(path, dir.getPath(),
                        CommonConstants.RINGTONE_FILE_EXT);
                if (newpath != null && !newpath.equals(path)) {
                    // The built file is renamed to the hash-named cache path so later calls find
                    // it through hasDecryptedFile.
                    FileUtils.renameFile(newpath, cachePath);
                    sqkgFile.setFilePath(cachePath);
                    sqkgFile.setFileSize(new FileHelper2(cachePath).length());
                } else {
                    if (DebugLog.DEBUG)
                        DebugLog.e(tag, "decryptSQKGFile error.");
                }
            } else {
                // 有已经解密的文件，直接拿来用
                sqkgFile.setFilePath(cachePath);
            }
        }
        if (DebugLog.isDebug())
            DebugLog.e(tag, "after decryptSQKGFile:" + sqkgFile.getFileSize() + "," + sqkgFile.getFilePath());

        // 解密得到的都是无损
        sqkgFile.setQuality(AudioQuality.QUALITY_SUPER.getCode());
        // The super quality set above applies on every path, including files that needed no
        // decryption and the branch that only logs an error.
        return sqkgFile;
    }

    /**
     * 是否有解密后的无损文件
     */
    public static boolean hasDecryptedFile(KGFile kgfile) {
        // Checks only that the hash-named file exists in the SQ directory, not its size or
        // content.
        return FileUtils.isExist(CommonConstants.RINGTONE_SQ_DIR + kgfile.getHash() + CommonConstants.RINGTONE_FILE_EXT);
    }

    /**
     * Copies the listed properties one by one. Any KGFile field not set here keeps its default in
     * the new object.
     */
    public static KGFile copyKGFile(KGFile kgFile) {
        KGFile newfile = new KGFile();
        newfile.setFileId(kgFile.getFileId());
        newfile.setMimeType(kgFile.getMimeType());
        newfile.setFileName(kgFile.getFileName());
        newfile.setFileSize(kgFile.getFileSize());
        newfile.setExtName(kgFile.getExtName());
        newfile.setFilePath(kgFile.getFilePath());
        newfile.setSource(kgFile.getSource());
        newfile.setHash(kgFile.getHash());
        newfile.setMusicName(kgFile.getMusicName());
        newfile.setQuality(kgFile.getQuality());
        newfile.setBitrate(kgFile.getBitrate());
        newfile.setDuration(kgFile.getDuration());
        newfile.setMixId(kgFile.getMixId());
        newfile.setAlbumId(kgFile.getAlbumId());
        newfile.setFeeType(kgFile.getFeeType());
        return newfile;
    }
}

/*
 * Replaces a crash record's non-zip attachment with a zip archive in the crash folder given by
 * CrashMgr. fill checks the path, and zipDmpAttachment names the archive with getZipFileName and
 * writes it through zipFile. On success it points attachmentPath at the zip and deletes the source
 * file. On failure it leaves attachmentPath unchanged and stores an HTML-formatted message in
 * attachmentError.
 */
package com.zaltatro.crash.adapter.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.crash.CrashBean;
import com.zaltatro.crash.CrashMgr;
import com.zaltatro.crash.zip.CrashLogger;
import com.zaltatro.crash.zip.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

/**
 * 将附件的dmp压缩为zip
 * 
 */
public class ZipAttachAdapter implements CrashFiller {

    /**
     * Writes a single entry, named after exportFile, into a new zip at exportPath. The stream is
     * closed in finally even when adding fails, and an error while closing is printed rather than
     * thrown.
     */
    private void zipFile(String exportPath, File exportFile) throws Exception {
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(exportPath));
            ZipUtil util = new ZipUtil();
            util.addToZip(zipOutputStream, exportFile, exportFile.getName());
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * On success attachmentPath is replaced by the zip path. The dmp is deleted only after it
     * has been zipped successfully.
     */
    private void zipDmpAttachment(final CrashBean crashBean, String dmpPath, Context context) {
        final File exportFile = new File(dmpPath);
        if (exportFile.exists()) {
            CrashLogger.log("ZipAttachAdapter 2");
            final File exportZipFile = new File(CrashMgr.getInstance(context).getCrashDir(), crashBean.getZipFileName());
            try {
                // An existing archive with the same name is never overwritten; the source file is
                // kept and the error is noted.
                if (exportZipFile.exists()) {
                    crashBean.attachmentError = "<br />zip文件压缩失败1:" + exportZipFile.getAbsolutePath() + "已经存在<br />";
                } else {
                    zipFile(exportZipFile.getAbsolutePath(), exportFile);
                    crashBean.attachmentPath = exportZipFile.getAbsolutePath();
                }
            } catch (Exception e) {
                crashBean.attachmentError = "<br />zip文件压缩失败2：<br />" + Log.getStackTraceString(e);
                e.printStackTrace();
            }
            CrashLogger.log("ZipAttachAdapter 3");
            // Comparing attachmentPath with the zip path means the source is deleted only when
            // zipping completed. The source stays when the archive already existed or when zipping
            // threw.
            if (exportZipFile.getAbsolutePath().equals(crashBean.attachmentPath)) {
                CrashLogger.log("ZipAttachAdapter 删除dmp文件结果: " + exportFile.delete() + ", " + dmpPath);
            }
        } else {
            crashBean.attachmentError = "<br />zip文件压缩失败3：dmp文件不存在 " + dmpPath;
        }
    }

    @Override
    public void fill(CrashBean crashBean, Context context) {
        CrashLogger.log("ZipAttachAdapter ----begin fillCrashBean ----");
        CrashLogger.log("ZipAttachAdapter " + crashBean.attachmentPath);
        // Empty paths and paths already ending in .zip are skipped, so calling fill again after a
        // successful zip does nothing.
        if (!TextUtils.isEmpty(crashBean.attachmentPath) && !crashBean.attachmentPath.endsWith(".zip")) {
            CrashLogger.log("ZipAttachAdapter 1");
            zipDmpAttachment(crashBean, crashBean.attachmentPath, context);
        }
    }
}

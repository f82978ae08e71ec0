/*
 * Writes the crash record's HTML form to crash.html in a fixed attachment folder on external
 * storage. For crashes whose happenType is 1006 and that carry a dump path, it also zips that dump
 * to crash-dmp.zip in the same folder. Any exception is printed and swallowed, so a failed write
 * never reaches the caller.
 */
package com.zaltatro.crash.adapter.handler;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zaltatro.crash.CrashBean;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.crash.zip.ZipUtil;

import java.io.File;

/**
 * 输出html的crash报告到附件中
 * 
 */
public class HtmlReportAdapter implements CrashFiller {

    /**
     * Resolved once, when the class loads, so later storage changes do not move the output folder.
     */
    private static String attachmentDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/viper/.feedback/.attachment/";

    @Override
    public void fill(CrashBean crashBean, Context context) {
        //crashBean.attachmentPath这里面放的是dmp的路径
        try {
            FileUtils.writeText(attachmentDir + "crash.html", crashBean.toHtml());
            if (1006 == crashBean.happenType) {
                String dmpPath = crashBean.attachmentPath;
                if (!TextUtils.isEmpty(dmpPath)) {
                    String zipName = "crash-dmp.zip";
                    String zipPath = attachmentDir + zipName;
                    File zipFile = new File(zipPath);
                    // An existing archive is deleted first, so the new zip replaces the one from
                    // the previous crash.
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    new ZipUtil().compressToZip(dmpPath, zipPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

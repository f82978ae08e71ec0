package com.zaltatro.common.module.fm.resource;

import android.content.Context;

import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.crash.zip.ZipUtil;
import com.zaltatro.fm.file.FmFileUtil;

import java.io.File;
import java.io.InputStream;

/**
 * Unpacks the FM resources bundled as assets/source.zip into the FM resource folder (the app does
 * it in its background jobs at start).
 */
public class FmResourceExtractor {

    private static final String ASSET_NAME = "source.zip";

    private final Context context;

    public FmResourceExtractor(Context context) {
        this.context = context;
    }

    /** Whether the resources were unpacked. */
    public boolean extract() {
        File zipFile = new File(context.getCacheDir(), ASSET_NAME);
        try {
            InputStream in = context.getAssets().open(ASSET_NAME);
            try {
                if (!FileUtils.writeToFile(zipFile.getAbsolutePath(), in)) {
                    return false;
                }
            } finally {
                in.close();
            }
            new ZipUtil().unzip(zipFile, FmFileUtil.getResourceDir(context));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            zipFile.delete();
        }
    }
}

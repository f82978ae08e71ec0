/*
 * Moves skin package files into place: updateSkinPackage promotes a predownloaded package and its
 * .info file for one skin number into that skin's root directory, and copyCustomSkin/copyRawSkin
 * write a bundled raw custom skin into the custom directory. Both replace files through FileUtils,
 * deleting the old file before the new one takes its name.
 */
package com.zaltatro.common.skinpro.utils;

import android.content.Context;
import android.content.res.Resources;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;

import java.io.Closeable;
import java.io.InputStream;

public class SkinFileHelper {
    public static boolean updateSkinPackage(int skinNumber) {
        // For skin 7, the source is PRE_DOWNLOAD_DIR + "7/" + current skin version +
        // "/.package/7.ks" and the target ROOT_DIR + "7/.package/7.ks", with the .info files in
        // each directory.
        String preDownloadPathDir = SkinPaths.PRE_DOWNLOAD_DIR + skinNumber + "/" + SkinPrefs.getSkinVersion() + "/";
        String decompressPathDir = SkinPaths.ROOT_DIR + skinNumber + "/";
        String preDownloadPkgPath = preDownloadPathDir + ".package/" + skinNumber + ".ks";
        String decompressPkgPath = decompressPathDir + ".package/" + skinNumber + ".ks";
        String tempDecompressPkgPath = decompressPkgPath + ".temp";
        String preDownloadConfigPath = preDownloadPathDir + ".info";
        String decompressConfigPath = decompressPathDir + ".info";
        String tempDecompressConfigPath = decompressConfigPath + ".temp";
        boolean result;
        // Copying to a .temp name first means the installed package is deleted only once a copy
        // exists; the copy's outcome is judged by the existence check below.
        FileUtils.copyFile(preDownloadPkgPath, tempDecompressPkgPath);
        if (FileUtils.exists(tempDecompressPkgPath)) {
            FileUtils.delete(decompressPkgPath);
            result = FileUtils.rename(tempDecompressPkgPath, decompressPkgPath);
            // The .info file is updated only after the package rename succeeds, and its own
            // outcome does not change the returned result, which reflects the package rename
            // alone.
            if (result) {
                FileUtils.copyFile(preDownloadConfigPath, tempDecompressConfigPath);
                if (FileUtils.exists(tempDecompressConfigPath)) {
                    FileUtils.delete(decompressConfigPath);
                    FileUtils.rename(tempDecompressConfigPath, decompressConfigPath);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 将自定义皮肤资源拷贝到应用标准路径
     */
    public static void copyCustomSkin(String skinNumber) {
        // Matched with endsWith, so a full path ending in one of the ten known names works; any
        // other name copies nothing.
        if (skinNumber.endsWith("custom_red.ks")) {
            copyRawSkin(ResourceIds.raw.custom_red, SkinPaths.CUSTOM_DIR + "custom_red.ks");
        } else if (skinNumber.endsWith("custom_yellow.ks")) {
            copyRawSkin(ResourceIds.raw.custom_yellow, SkinPaths.CUSTOM_DIR + "custom_yellow.ks");
        } else if (skinNumber.endsWith("custom_gray.ks")) {
            copyRawSkin(ResourceIds.raw.custom_gray, SkinPaths.CUSTOM_DIR + "custom_gray.ks");
        } else if (skinNumber.endsWith("custom_blue.ks")) {
            copyRawSkin(ResourceIds.raw.custom_blue, SkinPaths.CUSTOM_DIR + "custom_blue.ks");
        } else if (skinNumber.endsWith("custom_green.ks")) {
            copyRawSkin(ResourceIds.raw.custom_green, SkinPaths.CUSTOM_DIR + "custom_green.ks");
        } else if (skinNumber.endsWith("custom_pink.ks")) {
            copyRawSkin(ResourceIds.raw.custom_pink, SkinPaths.CUSTOM_DIR + "custom_pink.ks");
        } else if (skinNumber.endsWith("custom_orange.ks")) {
            copyRawSkin(ResourceIds.raw.custom_orange, SkinPaths.CUSTOM_DIR + "custom_orange.ks");
        } else if (skinNumber.endsWith("custom_cyans.ks")) {
            copyRawSkin(ResourceIds.raw.custom_cyans, SkinPaths.CUSTOM_DIR + "custom_cyans.ks");
        } else if (skinNumber.endsWith("custom_purple.ks")) {
            copyRawSkin(ResourceIds.raw.custom_purple, SkinPaths.CUSTOM_DIR + "custom_purple.ks");
        } else if (skinNumber.endsWith("custom_coffe.ks")) {
            copyRawSkin(ResourceIds.raw.custom_coffe, SkinPaths.CUSTOM_DIR + "custom_coffe.ks");
        }
    }

    public static void copyRawSkin(int resId, String savePath) {
        if (DebugLog.enabled) {
            DebugLog.log("SkinEngine", "copyCustomSkin savePath@" + savePath);
        }
        // The old file is removed first, so if the resource cannot be opened below, no file
        // remains at savePath.
        if (FileUtils.exists(savePath)) {
            FileUtils.delete(savePath);
        }
        InputStream inputStream = null;
        try {
            // A NotFoundException for a bad id or a NullPointerException (such as from a null
            // context) is printed and leaves inputStream null, which skips the write.
            Context context = KGCommonApplication.getContext();
            inputStream = context.getResources().openRawResource(resId);
        } catch (Resources.NotFoundException notFoundException) {
            notFoundException.printStackTrace();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
        if (inputStream != null) {
            FileUtils.writeStream(inputStream, savePath);
            FileUtils.closeQuietly((Closeable) inputStream);
        }
    }
}

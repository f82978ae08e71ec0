/*
 * Static helpers for message images: a cache file name from an MD5 of the URL plus its suffix,
 * suffix extraction, a bounds-only decode check, and a filter against the album screen's allowed
 * formats.
 */
package com.zaltatro.android.app.msgchat.image.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.image.send.allalbum.AlbumMainActivity;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.File;

/**
 * <p>
 *     图片工具类
 * </p>
 */
public class ImageFileUtils {
    private static String cacheDir = CommonConstants.getDirPath(CommonConstants.MSG_IMAGE_CACHE) + File.separator;
    private static String tempPath = "";

    public static String hashString(String str) {
        return new Md5Helper().getMd5(str);
    }

    public static String getTempPath() {
        return tempPath;
    }

    /**
     * The hash covers the full url, query included. Example: a url ending in photo.PNG?x=1 gives
     * the hash followed by .png.
     */
    public static String getCachePath(String url) {
        String filename = hashString(url) + getFileSuffix(url);
        return cacheDir+filename;
    }

    public static String getFileSuffix(String path) {
        // The suffix comes from the last path segment, without the query string.
        String name = TextUtils.isEmpty(path) ? "" : path.replaceFirst("\\?.*", "");
        name = name.substring(name.lastIndexOf("/") + 1);
        // Takes the text from the last dot, trimmed and lower-cased. A name with no dot, or an
        // empty path, falls back to .jpg. Example: a/b/IMG.JPEG?size=2 gives .jpeg.
        if(name.lastIndexOf(".") != -1) {
            String suff = name.substring(name.lastIndexOf(".")).trim().toLowerCase();
            if(TextUtils.isEmpty(suff))
                return ".jpg";
            return suff;
        }

        return ".jpg";
    }


    /**
     * 是否位有效图片
     */
    public static boolean isValidImage(String path){
        // inJustDecodeBounds reads only the image header, so no bitmap is allocated. An unreadable
        // file leaves the sizes non-positive and the method returns false.
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(path, opts);

        return opts.outWidth>0 && opts.outHeight>0;
    }

    /**
     * 是否展示此种格式
     */
    public static boolean isShowFormat(String path) {
        String[] formatsToShow = AlbumMainActivity.mFormatsToShow;
        // A null list means no filter, so every path passes. Otherwise the extension must equal
        // one entry exactly, case included, and a null extension fails.
        if (formatsToShow == null) {
            return true;
        }
        String ext = FileUtils.getExtension(path);
        if (ext != null) {
            for (String format : formatsToShow) {
                if (ext.equals(format)) {
                    return true;
                }
            }
        }
        return false;
    }

}

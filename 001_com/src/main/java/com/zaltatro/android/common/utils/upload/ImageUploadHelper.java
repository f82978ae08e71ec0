/*
 * Prepares a local image and hands it to an ImageUploader, returning either the stored file name
 * or a result with url, pixel size and error text. Both upload methods reject a missing path, a
 * null uploader or an unaccepted extension. Past those checks they compress an oversized image
 * into a temporary JPEG, upload whichever file results and then delete that copy. GIFs follow
 * their own size rule in uploadImageWithResult. getImagePath resolves a content Uri to a file
 * path.
 */
package com.zaltatro.android.common.utils.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.msgchat.picture.PicturePathUtils;
import com.zaltatro.android.app.uiloader.core.util.LoadingStateUtil;
import com.zaltatro.android.common.imagecrop.ImageItem;
import com.zaltatro.android.common.imagecrop.ImageManager;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUploadHelper {
    private static final String LOG_TAG = "c";
    /**
     * Compared with equals, so matching is case-sensitive against whatever getExtension returns.
     */
    public static final String[] IMAGE_EXTENSIONS = {"gif", "bmp", "png", "jpg", "jpeg"};

    /**
     * url is set only on success and errorMessage only on failure; width and height stay 0 when
     * the uploaded file's size cannot be read.
     */
    public static class UploadResult {
        public String errorMessage;
        public int height;
        public String url;
        public int width;
    }

    public static String uploadImage(String filePath, int maxFileSizeInBytes, String authorization, ImageUploader uploader) {
        return uploadImage(filePath, maxFileSizeInBytes, false, authorization, uploader);
    }

    /**
     * Returns the name the server reports, or null for a missing file, null uploader, unaccepted
     * extension or failed upload.
     */
    public static String uploadImage(String filePath, int maxFileSizeInBytes, boolean withFileName, String authorization, ImageUploader uploader) {
        String url = null;
        if (filePath == null || !new File(filePath).exists() || uploader == null) {
            if (DebugLog.isDebug) {
                DebugLog.e(LOG_TAG, "upload file not exists");
                return null;
            }
            return null;
        } else if (!isValidImageExtension(filePath)) {
            if (DebugLog.isDebug) {
                DebugLog.e(LOG_TAG, "upload file is not valid image");
                return null;
            }
            return null;
        } else {
            String srcFilePath = filePath;
            // compressIfNeeded returns null both when no compression is needed and when it fails,
            // so a failed compression falls back to uploading the original.
            String newFilePath = compressIfNeeded(srcFilePath, maxFileSizeInBytes);
            boolean createdNewFile = newFilePath != null;
            if (createdNewFile) {
                srcFilePath = newFilePath;
            }
            ImageUploader.UploadResponse response = uploader.upload(srcFilePath, authorization, withFileName);
            if (response != null && response.isSuccess()) {
                url = response.getFileName();
            }
            // Only the temporary copy is deleted; the caller's original file stays.
            if (createdNewFile) {
                FileUtils.deleteFile(new File(srcFilePath));
                return url;
            }
            return url;
        }
    }

    /**
     * Same flow as uploadImage, but errors come back as text and the uploaded image's pixel size
     * is added.
     */
    public static UploadResult uploadImageWithResult(String filePath, int maxFileSizeInBytes, boolean withFileName, String authorization, ImageUploader uploader) {
        UploadResult result = new UploadResult();
        if (filePath == null || !new File(filePath).exists() || uploader == null) {
            if (DebugLog.isDebug) {
                DebugLog.e(LOG_TAG, "upload file not exists");
            }
            result.errorMessage = "上传图片不存在";
            return result;
        } else if (!isValidImageExtension(filePath)) {
            if (DebugLog.isDebug) {
                DebugLog.e(LOG_TAG, "upload file is not valid image");
            }
            result.errorMessage = "上传图片格式无效";
            return result;
        } else {
            String newFilePath = null;
            String extendName = null;
            if (LoadingStateUtil.isGif(filePath)) {
                // GIFs up to 16 MB are uploaded unchanged, larger ones are recompressed as JPEG
                if (!isFileSizeWithinLimit(filePath, 16777216)) {
                    newFilePath = compressIfNeeded(filePath, maxFileSizeInBytes);
                    // If compression fails, the original GIF is uploaded with extension gif.
                    extendName = newFilePath != null ? "jpg" : "gif";
                } else {
                    newFilePath = null;
                    extendName = "gif";
                }
            } else {
                // For other images extendName stays null, so the uploader detects the type from
                // the file's header bytes.
                newFilePath = compressIfNeeded(filePath, maxFileSizeInBytes);
            }
            String srcFilePath = filePath;
            boolean createdNewFile = newFilePath != null;
            if (createdNewFile) {
                srcFilePath = newFilePath;
            }
            ImageUploader.UploadResponse response = uploader.upload(srcFilePath, authorization, withFileName, extendName);
            if (response != null && response.isSuccess()) {
                result.url = response.getFileName();
            } else {
                result.errorMessage = "上传图片失败";
            }
            // Read from the file actually uploaded, before it is deleted and whether or not the
            // upload succeeded, so a compressed copy reports its own size.
            BitmapFactory.Options imageInfo = BitmapUtils3.getImageOptions(srcFilePath);
            if (imageInfo != null) {
                result.width = imageInfo.outWidth;
                result.height = imageInfo.outHeight;
            }
            if (createdNewFile) {
                FileUtils.deleteFile(new File(srcFilePath));
                return result;
            }
            return result;
        }
    }

    private static boolean isValidImageExtension(String filePath) {
        String fileExt = FileUtils.getExtension(filePath);
        if (fileExt != null) {
            for (String ext : IMAGE_EXTENSIONS) {
                if (fileExt.equals(ext)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Also false when the path is missing or is a directory. The limit is widened to long, e.g.
     * 16777216 bytes is 16 MB.
     */
    private static boolean isFileSizeWithinLimit(String filePath, int fileSize) {
        File file = new File(filePath);
        return file.exists() && file.isFile() && file.length() <= ((long) fileSize);
    }

    /**
     * Returns null when the file is already within the limit; otherwise it returns the compressed
     * copy's path, or null if compression failed.
     */
    private static String compressIfNeeded(String filePath, int fileSizeLimit) {
        if (isFileSizeWithinLimit(filePath, fileSizeLimit)) {
            return null;
        }
        String newFilePath = compressBitmap(filePath, fileSizeLimit);
        return newFilePath;
    }

    /**
     * First saves the bitmap decoded with the 800 limit at JPEG quality 70. If that file is still
     * too large, the bitmap is compressed toward the limit in KB (e.g. 512000 bytes gives 500) and
     * saved over the same path, and that second file is accepted once written.
     */
    private static String compressBitmap(String filePath, int fileSizeLimit) {
        Bitmap bitmap = BitmapUtils3.decodeScaledBitmap(filePath, 800);
        if (bitmap == null) {
            return null;
        }
        String newFilePath = createTempImagePath();
        if (saveBitmap(bitmap, newFilePath, 70) && isFileSizeWithinLimit(newFilePath, fileSizeLimit)) {
            return newFilePath;
        }
        Bitmap newBitmap = BitmapUtils3.compressToSize(bitmap, fileSizeLimit / 1024);
        if (saveBitmap(newBitmap, newFilePath, 70)) {
            return newFilePath;
        }
        return null;
    }

    private static String createTempImagePath() {
        // Named by the current time in milliseconds under the temp image directory, with a .jpg
        // suffix.
        String filePath = CommonConstants.resolvePath(CommonConstants.TEMP_IMAGE_DIR + System.currentTimeMillis() + ".jpg");
        return filePath;
    }

    // Writes the bitmap as JPEG, replacing any existing file at the path.
    private static boolean saveBitmap(Bitmap bitmap, String filePath, int quality) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        File newFile = FileUtils.createFile(filePath);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(newFile);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an empty string for a null Uri or when the image manager has no item for it; a path
     * the picture utils reject is replaced by one resolved from the Uri.
     */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        ImageItem f = ImageManager.load(context.getContentResolver(), uri, 1).getItem(uri);
        if (f != null) {
            String path = f.getPath();
            if (!PicturePathUtils.isValidPath(path)) {
                return KugouWebUtils.getFilePathFromUri(context, uri);
            }
            return path;
        }
        return "";
    }
}

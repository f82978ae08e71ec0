/*
 * Builds small JPEG frames for the device's local videos, caches them on disk and reads them back.
 * queryVideos lists mp4 and 3gp files from the media store, skipping app-owned folders.
 * generateThumbnails first writes a cover image for every video, then in a second pass samples
 * evenly spaced frames along each one. Each image goes into a per-video folder named by the hash
 * of the video path. saveFrame and loadFrame share the hidden file name "." + offset + ".jpg", so
 * loadFrame finds only what saveFrame wrote with the same path and offset. saveBitmap writes into
 * the same folder but names its file by timestamp.
 */
package com.zaltatro.android.netmusic.discovery.video.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.video.VideoItem;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DisplayUtils;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoFrameUtil {
    public static Bitmap frameBitmap;

    /**
     * Any existing file for this offset is deleted first, so writing the same offset twice keeps
     * only the newest image. JPEG quality is 100. Only FileNotFoundException and IOException are
     * caught here, so other failures reach the caller.
     */
    public static void saveFrame(Bitmap bitmap, String videoPath, int offset) {
        File dir = new File(CommonConstants.VIDEO_FRAME_DIR + Md5Helper.hash(videoPath) + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File thumbnailFile = new File(CommonConstants.VIDEO_FRAME_DIR + Md5Helper.hash(videoPath) + "/." + offset + ".jpg");
        if (thumbnailFile.exists()) {
            thumbnailFile.delete();
        }
        try {
            thumbnailFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(thumbnailFile);
            try {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                }
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names the file by the current time, so repeated calls keep earlier images rather than
     * replacing them. The path is returned whether or not the write succeeded.
     */
    public static String saveBitmap(Bitmap bitmap, String videoPath) {
        DebugLog.log("hch-VideoFrameUtil", "start saveBitmap");
        long t1 = System.currentTimeMillis();
        File dir = new File(CommonConstants.VIDEO_FRAME_DIR + Md5Helper.hash(videoPath) + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File thumbnailFile = new File(CommonConstants.VIDEO_FRAME_DIR + Md5Helper.hash(videoPath) + "/" + System.currentTimeMillis() + ".jpg");
        if (thumbnailFile.exists()) {
            thumbnailFile.delete();
        }
        try {
            thumbnailFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(thumbnailFile);
            try {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                }
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long t2 = System.currentTimeMillis();
        DebugLog.log("hch-VideoFrameUtil", "t2-t1 = " + (t2 - t1));
        return thumbnailFile.getPath();
    }

    /**
     * Returns null when no file exists for this path and offset, or when decoding fails. Any
     * exception is swallowed.
     */
    public static Bitmap loadFrame(String videoPath, int offset) {
        Bitmap bitmap = null;
        try {
            String path = CommonConstants.VIDEO_FRAME_DIR + Md5Helper.hash(videoPath) + "/." + offset + ".jpg";
            File f = new File(path);
            if (f.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Does all media-store, decoding and disk work on the calling thread, and logs elapsed times
     * for the cover pass and for the whole run.
     */
    public static void generateThumbnails() {
        DebugLog.log("hch-VideoFrameUtil", "start generateVideoThumbail");
        long t1 = System.currentTimeMillis();
        // Called before the try block, so a failure while reading the media store, such as a
        // missing column, propagates to the caller.
        List<VideoItem> videoItemList = queryVideos();
        try {
            //优先生成第一帧
            for (VideoItem item : videoItemList) {
                if (TextUtils.isEmpty(item.getPath())) {
                    continue;
                }
                MediaMetadataRetriever mMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mMetadataRetriever.setDataSource(item.getPath());
                    Bitmap bitmap = createVideoThumbnail(item.getPath());
                    // Offset 10000 keeps the cover file apart from the frame indices 0 to base-1
                    // written in the second pass.
                    saveFrame(bitmap, item.getPath(), 10000);
                } catch (Exception e) {
                } finally {
                    // Release runs in finally so the retriever is freed even when thumbnail
                    // creation fails. A failing video is skipped silently and the loop moves on.
                    try {
                        mMetadataRetriever.release();
                    } catch (IOException e) {
                    }
                }
            }
            long t2 = System.currentTimeMillis();
            DebugLog.log("hch-VideoFrameUtil", "t2-t1 = " + (t2 - t1));

            //生成剩下的帧。
            for (VideoItem item : videoItemList) {
                if (TextUtils.isEmpty(item.getPath())) {
                    continue;
                }
                MediaMetadataRetriever mMetadataRetriever = new MediaMetadataRetriever();
                try {
                mMetadataRetriever.setDataSource(item.getPath());
                Bitmap bitmap = createVideoThumbnail(item.getPath());
                saveFrame(bitmap, item.getPath(), 10000);
                // Videos shorter than 301000 ms get exactly 10 frames at tenths of their duration.
                // For 200000 ms, frames 0 to 9 sit at 0, 20000, ... 180000 ms. Frame files that
                // already exist are kept, so a rerun only fills gaps.
                if (item.getDuration() < 301000l) {
                    for (int i = 0; i < 10; i++) {
                        File f = new File(CommonConstants.VIDEO_FRAME_DIR + Md5Helper.hash(item.getPath()) + "/." + i + ".jpg");
                        if (!f.exists()) {
                            bitmap = extractFrameAt(mMetadataRetriever, item.getDuration() / 10 * i);
                            saveFrame(bitmap, item.getPath(), i);
                        }
                    }
                } else {
                    // Longer videos get one frame per 30000 ms, with a minimum of 11. For 600000
                    // ms, base is 20 and frames are 30000 ms apart. For 310000 ms, base is 10 and
                    // is raised to 11, so the step is 310000 / 11 = 28181 ms, truncated by integer
                    // division.
                    int base = (int) (item.getDuration() / 30000);
                    if (base <= 10) {
                        base = 11;
                    }
                    for (int i = 0; i < base; i++) {
                        File f = new File(CommonConstants.VIDEO_FRAME_DIR + Md5Helper.hash(item.getPath()) + "/." + i + ".jpg");
                        if (!f.exists()) {
                            bitmap = extractFrameAt(mMetadataRetriever, item.getDuration() / base * i);
                            saveFrame(bitmap, item.getPath(), i);
                        }
                    }
                }
                } catch (Exception e) {
                } finally {
                    try {
                        mMetadataRetriever.release();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        long t3 = System.currentTimeMillis();
        DebugLog.log("hch-VideoFrameUtil", "t3-t1 = " + (t3 - t1));
    }

    public static Bitmap extractFrameAt(MediaMetadataRetriever mediaMetadataRetriever, long time) {
        // Times arrive in milliseconds and are multiplied by 1000 for getFrameAtTime, which takes
        // microseconds. A time of 0 is sent as -1, which lets the retriever return any frame it
        // considers representative. The frame is then center-cropped to a square one tenth of the
        // screen width, and the input bitmap is recycled.
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(time == 0 ? -1 : time * 1000);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, DisplayUtils.getScreenWidth(KGApplication.getContext()) / 10, DisplayUtils.getScreenWidth(KGApplication.getContext()) / 10,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static Bitmap createVideoThumbnail(String videoPath) {
        // Takes the platform's MINI_KIND video thumbnail and center-crops it to a square one third
        // of the screen width. The intermediate bitmap is recycled, so only the returned bitmap is
        // usable.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.MINI_KIND);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, DisplayUtils.getScreenWidth(KGApplication.getContext()) / 3, DisplayUtils.getScreenWidth(KGApplication.getContext()) / 3,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    private static List<VideoItem> queryVideos() {
        List<VideoItem> localVideos = new ArrayList<>();
        ContentResolver contentResolver = KGApplication.getContext().getContentResolver();
        // Passes no projection, selection or sort order, so every row and column of the external
        // video collection comes back, in the provider's order.
        Cursor localVideo = ContactsMonitor.query(contentResolver,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

        if (localVideo != null) {
            while (localVideo.moveToNext()) {
                int id = localVideo.getInt(localVideo.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = localVideo.getString(localVideo.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String album = localVideo.getString(localVideo.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String artist = localVideo.getString(localVideo.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String displayName = localVideo.getString(localVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mimeType = localVideo.getString(localVideo.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String path = localVideo.getString(localVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                long duration = localVideo.getInt(localVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size = localVideo.getLong(localVideo.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                // Rows whose path fails the filter are dropped before a VideoItem is built.
                if (!isValidVideoPath(path)) {
                    continue;
                }
                localVideos.add(new VideoItem(id, title, album, artist,
                        displayName, mimeType, path, size, duration));
            }
            // The cursor is closed after the loop. A null cursor yields an empty list.
            localVideo.close();
        }
        return localVideos;
    }

    /**
     * 过滤应用自身目录下的视频，只保留 mp4 和 3gp
     */
    private static boolean isValidVideoPath(String path) {
        // Matching uses plain substring and suffix checks. Paths under the chat folder, the video
        // cache folder or one fixed external-storage folder are rejected. The suffix test is
        // case-sensitive and needs no dot, so "clip.MP4" is rejected.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.contains(CommonConstants.CHAT_DIR)) {
            return false;
        }
        if (path.contains(CommonConstants.VIDEO_CACHE_DIR)) {
            return false;
        }
        if (path.contains("/storage/emulated/0/kugou/discovery/dynamic/video/")) {
            return false;
        }
        return path.endsWith("mp4") || path.endsWith("3gp");
    }
}

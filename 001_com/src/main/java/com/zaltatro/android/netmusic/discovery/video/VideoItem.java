package com.zaltatro.android.netmusic.discovery.video;

import android.media.MediaMetadataRetriever;

import com.zaltatro.common.utils.FileUtils;

import java.io.Serializable;

/**
 * A local video as MediaStore lists it. Width and height are read from the file when first asked
 * for; the cover path is set once a cover frame is saved for publishing.
 */
public class VideoItem implements Serializable {

    private final int id;
    private final String title;
    private final String album;
    private final String artist;
    private final String displayName;
    private final String mimeType;
    private final String path;
    private final long size;
    private final long duration;
    private int width = -1;
    private int height = -1;
    private String coverPath;
    private String uploadFileName;
    private String uploadId;
    private String uploadHost;
    private String authorization;
    private transient String md5;

    public VideoItem(int id, String title, String album, String artist, String displayName,
                     String mimeType, String path, long size, long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        readSize();
        return width;
    }

    public int getHeight() {
        readSize();
        return height;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /** The file sent to the upload server: the video itself. */
    public String getUploadFilePath() {
        return path;
    }

    /** The server-side file name that the multipart initiate answered with. */
    public String getUploadFileName() {
        return uploadFileName;
    }

    public String getFileName() {
        return uploadFileName;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getUploadHost() {
        return uploadHost;
    }

    public String getAuthorization() {
        return authorization;
    }

    /** Keeps the multipart session that the initiate request opened, for the part and complete requests. */
    public void setUploadSession(String uploadHost, String uploadId, String uploadFileName, String authorization) {
        this.uploadHost = uploadHost;
        this.uploadId = uploadId;
        this.uploadFileName = uploadFileName;
        this.authorization = authorization;
    }

    /** The MD5 of the uploaded file, read once. */
    public String getMd5() {
        if (md5 == null) {
            md5 = FileUtils.getFileMd5(getUploadFilePath());
        }
        return md5;
    }

    /** Reads the frame size once; a file that cannot be read gives 0 x 0. */
    private void readSize() {
        if (width >= 0) {
            return;
        }
        width = 0;
        height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // unreadable file: keeps 0 x 0
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Upload task for one cloud file. It adds to MusicCloudFile the chunk offsets, an upload token, a
 * host and URL, status, retry and block counters, error codes, a pause flag and auto-backup
 * settings. Those settings travel as a JSON string: setExtraJson parses it into an
 * AutoBackupConfig, and getConfigJson turns that config back into JSON through toJson. getRemark
 * and setRemark use their own extraRemark field, so the superclass remark is neither read nor
 * written through them.
 */
package com.zaltatro.android.musiccloud.bean;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;

import java.io.File;

import org.json.JSONObject;

public class MusicCloudUploadFile extends MusicCloudFile {

    private long startOffset;
    private long endOffset;

    private String uploadToken;
    private String url;
    private long uploadOffset;

    private int status;
    private File localFile;
    private String md5;
    private int retries;
    private int blockCount;
    private int uploadedBlocks;
    private int errorCode;

    public MusicCloudUploadFile() {
        super();
    }

    /**
     * Builds from a KGMusic without touching the file on disk. cloudPath takes the same music.getHashValue()
     * value passed to setHashValue().
     */
    public MusicCloudUploadFile(KGMusic music, int quality, String parent) {
        // super() runs the MusicCloudFile no-argument constructor, which marks the file as in the
        // cloud. parent goes to setSourcePath exactly as given: unlike MusicCloudFile(LocalMusic,
        // boolean, String), a null or empty parent gets no default path here.
        super();

        setSingerName(music.getSingerName());
        setTrackName(music.getTrackName());
        setDisplayName(music.getFileName());
        setHashValue(music.getHashValue());
        setCloudPath(music.getHashValue());
        setAudioId(music.getAudioId());
        setQuality(quality);
        setMixId(music.getMixId());
        setSize(music.getSize());
        setMusicId(music.getMusicId());
        setSourcePath(parent);
    }

    private AutoBackupConfig autoBackupConfig;

    /**
     * Separate from AutoBackupConfig.autoBackup: setAutoBackup and setExtraJson never update each
     * other.
     */
    private boolean autoBackup;

    public AutoBackupConfig getAutoBackupConfig() {
        return autoBackupConfig;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
        // A null or empty string still replaces extraJson but leaves autoBackupConfig untouched,
        // so a config parsed earlier stays in place.
        if (!TextUtils.isEmpty(this.extraJson)) {
            autoBackupConfig = parseAutoBackupConfig();
        }
    }

    private String extraJson;
    private String extraRemark;

    public void setUploadToken(String token) {
        this.uploadToken = token;
    }

    public String getUploadToken() {
        return this.uploadToken;
    }

    public void setStartOffset(long offset) {
        this.startOffset = offset;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setEndOffset(long offset) {
        this.endOffset = offset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getUploadOffset() {
        return uploadOffset;
    }

    public void setUploadOffset(long offset) {
        this.uploadOffset = offset;
    }

    public String getUploadUrl() {
        return this.url;
    }

    public void setHost(String host) {
        this.uploadHost = host;
        this.url = "http://" + host;
    }

    /** The host that setHost was given; the upload resumes there. */
    public String getUploadHost() {
        return uploadHost;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public int getUploadedBlocks() {
        return uploadedBlocks;
    }

    public void setUploadedBlocks(int uploadedBlocks) {
        this.uploadedBlocks = uploadedBlocks;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isAutoBackup() {
        return autoBackup;
    }

    public void setAutoBackup(boolean autoBackup) {
        this.autoBackup = autoBackup;
    }

    /**
     * keyPlayListId and keyAutoBackup are the JSON keys used both by parseAutoBackupConfig and by
     * toJson. They are public static and not final, so reassigning one changes parsing and writing
     * alike.
     */
    public static class AutoBackupConfig {

        public static String keyPlayListId = "key_play_list_id";
        public static String keyAutoBackup = "key_is_auto_back_up";

        public boolean autoBackup;

        public String playListId;
    }

    private AutoBackupConfig parseAutoBackupConfig() {
        // The config is created before parsing, so malformed JSON still returns a non-null config
        // at defaults, autoBackup false and playListId null. Valid JSON that lacks the keys gives
        // false and "".
        AutoBackupConfig config = null;
        try {
            config = new AutoBackupConfig();
            JSONObject jsonObject = new JSONObject(extraJson);
            int auto = jsonObject.optInt(AutoBackupConfig.keyAutoBackup, 0);
            // Only the value 1 turns auto-backup on; 0, 2 or a missing key all give false.
            config.autoBackup = auto == 1 ? true : false;
            config.playListId = jsonObject.optString(AutoBackupConfig.keyPlayListId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public static String toJson(AutoBackupConfig config) {
        // A null config, or a failure while building the object, yields the empty string rather
        // than null; getConfigJson likewise returns "" when no config has been parsed.
        if (config != null) {
            try {
                JSONObject object = new JSONObject();
                object.put(AutoBackupConfig.keyPlayListId, config.playListId);
                object.put(AutoBackupConfig.keyAutoBackup, config.autoBackup ? 1 : 0);
                return object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getConfigJson() {
        if (autoBackupConfig != null) {
            return toJson(autoBackupConfig);
        }
        return "";
    }

    @Override
    public String getRemark() {
        return this.extraRemark;
    }

    @Override
    public void setRemark(String remark) {
        this.extraRemark = remark;
    }

    // Upload state that MusicCloudDao keeps per file: the server's upload id, the last network error
    // code, extra parameters and whether the user paused it.
    private String uploadHost;
    private boolean pause;
    private long uploadId;
    private int uploadNetErrorCode;
    private String extParams;

    public long getUploadId() {
        return uploadId;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }

    public int getUploadNetErrorCode() {
        return uploadNetErrorCode;
    }

    public void setUploadNetErrorCode(int uploadNetErrorCode) {
        this.uploadNetErrorCode = uploadNetErrorCode;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /**
     * The id of the file on the external disk it is uploaded from (its disk fs id); null for an
     * upload of a local file.
     */
    public String getExternalDiskId() {
        // A disk fs id of 0 counts as having no disk id: 0 gives null, and 123 gives "123".
        return getDiskFsid() != 0 ? String.valueOf(getDiskFsid()) : null;
    }
}

package com.zaltatro.framework.download;

/**
 * One row of the old kugou_download table, as the database upgrade reads it: the file, its
 * download key (hash-extension[-quality] for songs, the URL for class 6), its state and class and
 * the spare ext columns.
 */
public class DownloadFile {
    private long id;
    private String filePath;
    private String fileName;
    private long fileSize;
    private long haveRead;
    private String mimeType;
    private int state;
    private String key;
    private String songHashValue;
    private int classId;
    private int countOff;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;

    public void setId(long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The quality of a row whose key names none, by the upgrade's own rule for such rows: "0" (low)
     * for an m4a file, else "1".
     */
    public String getQualityValue() {
        String name = fileName != null ? fileName : filePath;
        return name != null && name.toLowerCase().contains(".m4a") ? "0" : "1";
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setHaveRead(long haveRead) {
        this.haveRead = haveRead;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSongHashValue() {
        return songHashValue;
    }

    public void setSongHashValue(String songHashValue) {
        this.songHashValue = songHashValue;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setCountOff(int countOff) {
        this.countOff = countOff;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }

    public void setExt5(String ext5) {
        this.ext5 = ext5;
    }
}

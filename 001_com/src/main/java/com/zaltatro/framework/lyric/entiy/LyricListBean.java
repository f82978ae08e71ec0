/*
 * Holds one lyric candidate for a song: server id, file name, hash, time offset, download details,
 * authors and the user's choices to set or close it. Fields are plain values filled through
 * setters, and isOfficial and isReviewed derive flags from lyricId and priority. toString prints
 * only the identifying and user-choice fields. The two nested annotations are kept only in source
 * and declare no members.
 */
package com.zaltatro.framework.lyric.entiy;

import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class LyricListBean {
    /**
     * Source retention drops this annotation at compile time, so nothing can read it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuditStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LyricUploadStatus {
    }
    /**
     * The default of -1 means no server id, so isOfficial stays false until setLyricId gives a
     * positive value; 0 also counts as not official.
     */
    private int lyricId = -1;  //歌词ID
    private boolean userSet = false;  //是否用户设置的歌词
    private boolean userClosed = false; //是否用户关闭了歌词
    /**
     * fileName, recommendHeat and lastDownTime start as empty strings, so toString shows '' for
     * them until they are set; hash has no default and stays null.
     */
    private String fileName = "";//文件名
    private String recommendHeat = ""; //推荐热度
    private String hash;
    private long offset = 0L;
    private String lastDownTime = "";
    private ArrayList<LyricAuthorBean> authors;

    /**
     * priority starts at 0, so isReviewed is false until setPriority(4); any other value, such as
     * 3 or 5, also gives false.
     */
    private int priority; //优先级
    private int downloadCount; //下载量
    private String downloadUrl;
    private String savePath;
    private String singerName; //歌手名
    private long fileSize;
    /** Set for a lyric file saved on this device; the lyriclist table keeps no column for it. */
    private boolean local;

    public boolean isUserSet() {
        return userSet;
    }

    public void setUserSet(boolean userSet) {
        this.userSet = userSet;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLastDownTime() {
        return lastDownTime;
    }

    public void setLastDownTime(String lastDownTime) {
        this.lastDownTime = lastDownTime;
    }

    public String getRecommendHeat() {
        return recommendHeat;
    }

    public void setRecommendHeat(String recommendHeat) {
        this.recommendHeat = recommendHeat;
    }

    public int getLyricId() {
        return lyricId;
    }

    public void setLyricId(int lyricId) {
        this.lyricId = lyricId;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public boolean isUserClosed() {
        return userClosed;
    }

    public void setUserClosed(boolean userClosed) {
        this.userClosed = userClosed;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * The lyric passed review: audit status 4, which LyricAuditStatus and the lyric search give a
     * stored lyric that has a server id (the status is kept as priority).
     */
    public boolean isReviewed() {
        return priority == 4;
    }

    /** The lyric comes from the lyric service (it has a server lyric id), not made on the device. */
    public boolean isOfficial() {
        // For example, lyricId -1 or 0 gives false and 12 gives true.
        return lyricId > 0;
    }

    public int getPriority() {
        return priority;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        // Only seven fields are printed: hash, priority, download, path, singer, size, local and
        // authors are left out, so two beans that differ only in those print alike.
        return "LyricListBean{" +
                "lyricId=" + lyricId +
                ", isUserSet=" + userSet +
                ", isUserColsed=" + userClosed +
                ", fileName='" + fileName + '\'' +
                ", recommendHeat='" + recommendHeat + '\'' +
                ", offSet=" + offset +
                ", lastDownTime='" + lastDownTime + '\'' +
                '}';
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public ArrayList<LyricAuthorBean> getAuthors() {
        return authors;
    }

    /**
     * The given list itself is stored, so later changes to it show through getAuthors.
     */
    public void setAuthors(ArrayList<LyricAuthorBean> authors) {
        this.authors = authors;
    }
}

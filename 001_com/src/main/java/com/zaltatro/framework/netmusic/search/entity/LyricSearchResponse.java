package com.zaltatro.framework.netmusic.search.entity;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.framework.netmusic.search.NetRecordHolder;

import java.util.ArrayList;

/**
 * One page of a lyric search (LyricSearcher): the reply's status and songs whose lyrics match, the
 * total, and how the request went.
 */
public class LyricSearchResponse extends NetRecordHolder {

    private boolean success;
    private boolean empty;
    private String errorType;
    private long requestTime;
    private int status;
    private int errorCode;
    private String errorMessage;
    private ResultData data;
    private boolean end;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setNetTaskInfo(NetTaskInfo info) {
        setNetRecord(info);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ResultData getData() {
        return data;
    }

    public void setData(ResultData data) {
        this.data = data;
    }

    public boolean isEndOfData() {
        return end;
    }

    /** Marks this page as the last one of the search. */
    public void setEnd(boolean end) {
        this.end = end;
    }

    /** The number of songs on this page. */
    public int getCount() {
        return data == null || data.items == null ? 0 : data.items.size();
    }

    /** The reply's data: the total number of matches, its timestamp and this page's songs. */
    public class ResultData {
        private int total;
        private long timestamp;
        private ArrayList<Item> items;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public ArrayList<Item> getItems() {
            return items;
        }

        public void setItems(ArrayList<Item> items) {
            this.items = items;
        }
    }

    /** One song whose lyric matches; duration in ms. */
    public class Item {
        private String fileName;
        private String singerName;
        private int fileSize;
        private String hash;
        private int bitrate;
        private String extName;
        private long duration;
        private String mvHash;
        private int m4aFileSize;
        private String hash320;
        private int fileSize320;
        private String sqHash;
        private int sqFileSize;
        private int ownerCount;
        private String lyric;
        private String type;
        private int failProcess;
        private int payType;
        private int oldCpy;
        private String highlightedSingerName;
        private String albumId;
        private int privilege;
        private int privilege320;
        private int privilegeSq;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getSingerName() {
            return singerName;
        }

        public void setSingerName(String singerName) {
            this.singerName = singerName;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public void setExtName(String extName) {
            this.extName = extName;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setMvHash(String mvHash) {
            this.mvHash = mvHash;
        }

        public void setM4aFileSize(int m4aFileSize) {
            this.m4aFileSize = m4aFileSize;
        }

        public void setHash320(String hash320) {
            this.hash320 = hash320;
        }

        public void setFileSize320(int fileSize320) {
            this.fileSize320 = fileSize320;
        }

        public void setSqHash(String sqHash) {
            this.sqHash = sqHash;
        }

        public void setSqFileSize(int sqFileSize) {
            this.sqFileSize = sqFileSize;
        }

        public void setOwnerCount(int ownerCount) {
            this.ownerCount = ownerCount;
        }

        public void setLyric(String lyric) {
            this.lyric = lyric;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setFailProcess(int failProcess) {
            this.failProcess = failProcess;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public void setOldCpy(int oldCpy) {
            this.oldCpy = oldCpy;
        }

        public void setHighlightedSingerName(String highlightedSingerName) {
            this.highlightedSingerName = highlightedSingerName;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        /** The song's privileges for the standard, 320 kbps and lossless files. */
        public void setPrivileges(int privilege, int privilege320, int privilegeSq) {
            this.privilege = privilege;
            this.privilege320 = privilege320;
            this.privilegeSq = privilegeSq;
        }
    }
}

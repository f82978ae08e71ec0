package com.zaltatro.android.app.player.report;

import android.text.TextUtils;

/**
 * The song info that SongInfoLoader fetches for one hash: its publish date, the tempo tag
 * (meta) and, from the batch lookup, the hashes and sizes of each quality (details).
 */
public class LyricReport {

    private String hash;
    private long albumAudioId;
    private String publishTime;
    private ReportMeta meta;
    private ReportDetails details;

    public LyricReport() {
    }

    public LyricReport(String hash) {
        this.hash = hash;
    }

    /** An empty report, posted while a lookup starts. */
    public static LyricReport createDefault() {
        return new LyricReport();
    }

    public String getHash() {
        return hash;
    }

    /** Holds the album audio id of the song. */
    public void setDuration(long albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    public void setDate(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getPublishTime() {
        return publishTime;
    }

    /** The year part of the publish date, "" while no date is known. */
    public String getYear() {
        if (TextUtils.isEmpty(publishTime) || publishTime.length() < 4) {
            return "";
        }
        return publishTime.substring(0, 4);
    }

    public void setImage(ReportMeta meta) {
        this.meta = meta;
    }

    public ReportMeta getMeta() {
        return meta;
    }

    public void setDetails(ReportDetails details) {
        this.details = details;
    }

    public ReportDetails getDetails() {
        return details;
    }

    /** The tempo tag of a song: type 1 slow, 2 middle, 3 fast, with its text. */
    public static class ReportMeta {
        private int tempoType;
        private String tempoDesc;

        public void setCode(int tempoType) {
            this.tempoType = tempoType;
        }

        public int getTempoType() {
            return tempoType;
        }

        public void setLabel(String tempoDesc) {
            this.tempoDesc = tempoDesc;
        }

        public String getTempoDesc() {
            return tempoDesc;
        }
    }

    /**
     * One entry of the batch lookup. Its fields are filled by position (see
     * SongInfoLoader.parseAudioInfo), so a field's name does not tell what it holds.
     */
    public static class ReportDetails {
        private String songName;
        private long songId;
        private String singerName;
        private long fileSize;
        private long duration;
        private String hash;
        private long bitrate;
        private long sampleRate;
        private String albumName;
        private long lyricId;
        private long lyricLength;
        private long channels;
        private String albumId;
        private long startTime;
        private long endTime;
        private long playCount;
        private String errorMessage;
        private long appVersion;
        private long clientVersion;
        private long serverTime;
        private String deviceId;
        private long userId;
        private long sessionId;
        private long flags;

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public long getSongId() {
            return songId;
        }

        public void setSongId(long songId) {
            this.songId = songId;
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

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public long getBitrate() {
            return bitrate;
        }

        public void setBitrate(long bitrate) {
            this.bitrate = bitrate;
        }

        public void setSampleRate(long sampleRate) {
            this.sampleRate = sampleRate;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public long getLyricId() {
            return lyricId;
        }

        public void setLyricId(long lyricId) {
            this.lyricId = lyricId;
        }

        public void setLyricLength(long lyricLength) {
            this.lyricLength = lyricLength;
        }

        public long getChannels() {
            return channels;
        }

        public void setChannels(long channels) {
            this.channels = channels;
        }

        public String getAlbumId() {
            return albumId;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getPlayCount() {
            return playCount;
        }

        public void setPlayCount(long playCount) {
            this.playCount = playCount;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public long getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(long appVersion) {
            this.appVersion = appVersion;
        }

        public void setClientVersion(long clientVersion) {
            this.clientVersion = clientVersion;
        }

        public long getServerTime() {
            return serverTime;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public long getFlags() {
            return flags;
        }

        public void setFlags(long flags) {
            this.flags = flags;
        }
    }
}

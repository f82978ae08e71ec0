package com.zaltatro.android.common.entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row of the music_hunter_record table (audio identify history).
 * result_type 3 rows are identified songs and carry the song columns (held in {@link #getSong()});
 * result types 0 (failed), 1 (not identified) and 2 (identified) are recordings and carry only
 * save_path. result_type_count numbers the records of one type; record_type is the identify mode
 * (0 listen, otherwise humming).
 */
public class MusicHunterRecord {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private long id;
    private String saveDateTime;
    private double finishTime;
    private int resultType;
    private int recordType;
    private int resultTypeCount;
    private String savePath;
    private final KGSong song;
    private KGMusic music;

    public MusicHunterRecord() {
        this(new KGSong(""));
    }

    private MusicHunterRecord(KGSong song) {
        this.song = song;
    }

    public static String formatDateTime(long timeMillis) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** A recording record (not a song): result type 0, 1 or 2 with the recorded file. */
    public static MusicHunterRecord createRecord(long startTime, String savePath, int resultType, int recordType) {
        MusicHunterRecord record = new MusicHunterRecord();
        record.setSaveDateTime(formatDateTime(startTime));
        record.setSavePath(savePath);
        record.setResultType(resultType);
        record.setRecordType(recordType);
        return record;
    }

    /** One song record (result type 3) per identified song; finishTime is the identify time in seconds. */
    public static ArrayList<MusicHunterRecord> createRecords(List<KGSong> songs, long startTime, double finishTime) {
        ArrayList<MusicHunterRecord> records = new ArrayList<>();
        if (songs == null) {
            return records;
        }
        String dateTime = formatDateTime(startTime);
        for (KGSong s : songs) {
            if (s == null) {
                continue;
            }
            MusicHunterRecord record = new MusicHunterRecord(s);
            record.setSaveDateTime(dateTime);
            record.setFinishTime(finishTime);
            record.setResultType(3);
            records.add(record);
        }
        return records;
    }

    public boolean isSongResult() {
        return resultType == 3;
    }

    public KGSong getSong() {
        return song;
    }

    /** The song as a KGMusic; the same instance is returned each time, so changes made on it are kept. */
    public KGMusic getMusic() {
        if (music == null && isSongResult()) {
            music = song.toKGMusic();
        }
        return music;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The id a share of this record carries: the record's id in the recognition history. */
    public String getShareId() {
        return String.valueOf(id);
    }

    /** The share's extra statistics value: how the song was recognised (the result type). */
    public int getShareExtra() {
        return resultType;
    }

    public String getSaveDateTime() {
        return saveDateTime;
    }

    public void setSaveDateTime(String saveDateTime) {
        this.saveDateTime = saveDateTime;
    }

    public double getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(double finishTime) {
        this.finishTime = finishTime;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getResultTypeCount() {
        return resultTypeCount;
    }

    public void setResultTypeCount(int resultTypeCount) {
        this.resultTypeCount = resultTypeCount;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getDisplayName() {
        return song.getDisplayName();
    }

    public String getTrackName() {
        return song.getTrackName();
    }

    // Song columns read back from the table; they fill the held song.

    public void setAlbumIdString(String value) {
        song.setAlbumIdString(value);
    }

    public void setAlbumId(long value) {
        song.setAlbumId(String.valueOf(value));
    }

    public void setAlbumName(String value) {
        song.setAlbumName(value);
    }

    public void setArtistId(long value) {
        song.setArtistId(value);
    }

    public void setArtistName(String value) {
        song.setArtistName(value);
    }

    public void setBitrate(int value) {
        song.setBitrate(value);
    }

    public void setDisplayName(String value) {
        song.setDisplayName(value);
    }

    public void setDuration(long value) {
        song.setDuration(value);
    }

    public void setGenre(String value) {
        song.setGenre(value);
    }

    public void setHash320(String value) {
        song.setHash320(value);
    }

    public void setHashValue(String value) {
        song.setHashValue(value);
    }

    public void setM4aHash(String value) {
        song.setM4aHash(value);
    }

    public void setM4aSize(long value) {
        song.setM4aSize(value);
    }

    public void setM4aUrl(String value) {
        song.setM4aUrl(value);
    }

    public void setMvHashValue(String value) {
        song.setMvHashValue(value);
    }

    public void setMvTrack(int value) {
        song.setMvTrack(value);
    }

    public void setMvType(int value) {
        song.setMvType(value);
    }

    public void setIsServerHash(int value) {
        song.setServerHashType(value);
    }

    public void setSize(long value) {
        song.setSize(value);
    }

    public void setSize320(long value) {
        song.setSize320(value);
    }

    public void setSqHash(String value) {
        song.setSqHash(value);
    }

    public void setSqSize(long value) {
        song.setSqSize(value);
    }

    public void setTrackId(long value) {
        song.setTrackId(value);
    }

    public void setTrackName(String value) {
        song.setTrackName(value);
    }

    public void setTopic(String value) {
        song.setTopic(value);
    }

    /** The song's mix id and MV match time, as CursorUtil.readExtras reads them from the row. */
    public void setExtras(android.os.Bundle extras) {
        if (extras != null) {
            song.setMixId(extras.getLong("mix_id"));
            song.setMvMatchTime(extras.getLong("mv_match_time"));
        }
    }

    public void setSongType(String value) {
        song.setSongType(value);
    }

    public void setResHash(String value) {
        song.setResHash(value);
    }

    public void setResSize(long value) {
        song.setResSize(value);
    }

    public void setSuperHash(String value) {
        song.setSuperHash(value);
    }

    public void setSuperSize(long value) {
        song.setSuperSize(value);
    }
}

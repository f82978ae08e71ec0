/*
 * Holds one lyric's details: id, upload time, title, author name, author list, source, offset,
 * score, size and the verified and transliteration flags. getEarliestAuthor picks one author from
 * the list by comparing each author's date, parsed as yyyy/MM/dd HH:mm.
 */
package com.zaltatro.framework.lyric.protocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <p>歌词详情</p>
 */
public class LyricDetail {

    private long lyricId;
    private long uploadTime;
    private String author;
    private String title;
    private ArrayList<LyricAuthorBean> authors;
    private String source;
    private long offset;
    private int score;
    private int size;
    private boolean verified; //是否是已审已核的 歌词
    private boolean toneLyric; //是否带音译歌词

    public long getLyricId() {
        return lyricId;
    }

    public void setLyricId(long lyricId) {
        this.lyricId = lyricId;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSource() {
        return source;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public ArrayList<LyricAuthorBean> getAuthors() {
        return authors;
    }

    public void setAuthors(ArrayList<LyricAuthorBean> authors) {
        this.authors = authors;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isToneLyric() {
        return toneLyric;
    }

    public void setToneLyric(boolean toneLyric) {
        this.toneLyric = toneLyric;
    }

    //返回时间最晚的上传者
    public LyricAuthorBean getEarliestAuthor(){
        // A null or empty list gives null, so callers must check the result.
        if(authors ==null || authors.isEmpty()){
            return null;
        }

        // A single author is returned without parsing its date, so even an unparseable date is
        // accepted.
        if(authors.size() == 1){
            return authors.get(0);
        }

        LyricAuthorBean earlistAuthor = authors.get(0);
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // The loop starts at index 0, which compares the first author with itself and changes
        // nothing.
        for(LyricAuthorBean authorBean : authors){
            try {
                Date startDate = sFormat.parse(earlistAuthor.getDate());
                Date end = sFormat.parse(authorBean.getDate());
                // The pick moves only to a strictly later date, so the latest-dated author wins,
                // and on equal dates the one earlier in the list stays.
                if(end.after(startDate)){
                    earlistAuthor = authorBean;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return earlistAuthor;
    }
}

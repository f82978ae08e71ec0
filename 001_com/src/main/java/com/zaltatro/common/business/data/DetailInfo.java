/*
 * Carries descriptive fields for one item, such as title, artist, album, duration, bitrate and
 * format, plus a server timestamp. It only stores values: setters assign them unchecked, the ints
 * and the timestamp start at 0 and the Strings at null. The start and end time getters read the
 * encoding and quality fields, so each of those two fields serves two meanings.
 */
package com.zaltatro.common.business.data;

public class DetailInfo {
	private String title;
	private String artist;
	private String album;
	private String cover;
	private String lyrics;

	private String genre;
	private String language;
	private String year;
	private String publisher;
	
	private String copyright;
	/**
	 * Duration and bitrate read 0 until set; the code gives them no unit or range check.
	 */
	private int duration;
	private int bitrate;
	private String format;
	private String checksum;
	private String encoding;
	private String quality;
	
	private String source;
	
	public void setTitle(String title) { this.title = title; }
	public void setArtist(String artist) { this.artist = artist; }
	public void setAlbum(String album) { this.album = album; }
	public void setCover(String cover) { this.cover = cover; }
	public void setLyrics(String lyrics) { this.lyrics = lyrics; }

	public void setGenre(String genre) { this.genre = genre; }
	public void setLanguage(String language) { this.language = language; }
	public void setYear(String year) { this.year = year; }
	public void setPublisher(String publisher) { this.publisher = publisher; }

	public void setCopyright(String copyright) { this.copyright = copyright; }
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public int getBitrate() { return bitrate; }
	public void setBitrate(int bitrate) { this.bitrate = bitrate; }
	public String getFormat() { return format; }
	public void setFormat(String format) { this.format = format; }
	public String getChecksum() { return checksum; }
	public void setChecksum(String checksum) { this.checksum = checksum; }
	/**
	 * getEncoding and getStartTimeText return the same field, so a call to setEncoding also
	 * changes the start time text.
	 */
	public String getEncoding() { return encoding; }
	public void setEncoding(String encoding) { this.encoding = encoding; }
	/**
	 * Like encoding, quality backs getEndTimeText; setting a value for either meaning overwrites
	 * the other.
	 */
	public String getQuality() { return quality; }
	public void setQuality(String quality) { this.quality = quality; }
	public void setSource(String source) { this.source = source; }

	/** The product's start time text (subTime, kept as encoding by the parser). */
	public String getStartTimeText() { return encoding; }
	/** The product's end time text (unSubTime, kept as quality by the parser). */
	public String getEndTimeText() { return quality; }

	/** The server's time of the answer in seconds, 0 when the answer had none. */
	private long timestamp;
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}

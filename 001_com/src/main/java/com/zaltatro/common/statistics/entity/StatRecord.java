/*
 * Holds one statistics record as plain fields, each with a getter and setter: classification
 * (type, key, code, status, count), text (title, name, content), three timestamps, a url and host,
 * and the download-finish fields. Status starts at -1, so a record whose status was never set
 * reads as -1 rather than 0. Only getName and getTitle add behaviour. Both turn a null or empty
 * value into "" on read and store it back, so they never return null. Every other getter returns
 * what was last set, which is null for an unset string and 0 for an unset number.
 */
package com.zaltatro.common.statistics.entity;

import android.text.TextUtils;

/**
 * @Description 统计数据
 */
public class StatRecord {

	/** 类别 */
	private int type;
	/** 标识 */
	private String key;
	/** 标题 */
	private String title;
	/** 名称 */
	private String name;
	/** 代码 */
	private int code;
	/** 状态 */
	private int status = -1;
	/** 计数 */
	private int count;
	/** 内容 */
	private String content;

	private long startTime;
	private long endTime;
	/**
	 * Kept apart from startTime and endTime. The class never derives one of these times from
	 * another, so whoever fills the record must set it.
	 */
	private long sendTime;//发送的时间

	private String url;
	private String host;

	/** The download-finish record (DownloadFinishTask): entry, file, quality, url and source of one download. */
	private int entry;
	private int playMode;
	/**
	 * Stored as a long, unlike the int count field, so sizes above Integer.MAX_VALUE (2147483647)
	 * fit.
	 */
	private long fileSize;
	private String fileName;
	private String fileType;
	private int quality;
	private String fileHash;
	private String downloadUrl;
	private String fileOrigin;
	private long mixId;
	private int downloadedType;


	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	  * 获取数据类型
	  */
	public int getType() {
		return type;
	}

	/**
	  * 设置数据类型
	  */
	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		// TextUtils.isEmpty is true for both null and "". A name that was set to null is therefore
		// replaced by "" here, and the field itself changes. A later getName returns that same ""
		// without entering this branch.
		if (TextUtils.isEmpty(this.name)) {
			this.name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	/**
	  * 获取状态
	  */
	public int getStatus() {
		return status;
	}
	/**
	  * 设置状态
	  */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 获取统计数据模块标题
	 */
	public String getTitle() {
		// Same rule as getName: a null title is stored back as "", so callers can append or
		// compare it without a null check.
		if (TextUtils.isEmpty(this.title)) {
			this.title = "";
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHost() {
		return host;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getEntry() {
		return entry;
	}

	public void setEntry(int entry) {
		this.entry = entry;
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileOrigin() {
		return fileOrigin;
	}

	public void setFileOrigin(String fileOrigin) {
		this.fileOrigin = fileOrigin;
	}

	public long getMixId() {
		return mixId;
	}

	public void setMixId(long mixId) {
		this.mixId = mixId;
	}

	public int getDownloadedType() {
		return downloadedType;
	}

	public void setDownloadedType(int downloadedType) {
		this.downloadedType = downloadedType;
	}
}

/*
 * Holds one daily recommendation result: its title, song list, paging state, server status and
 * error code, the signature of the recommendation, and whether it came from the local cache. It is
 * a plain holder that only stores and returns what it is given, with no checks or copying.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.List;

/**
 * Every field starts at Java defaults (null, false or 0) until a setter runs, so a fresh object
 * reads as status 0, not success.
 */
public class DailyBillData {
	/** 标题 */
	private String title;
	
	/** 歌曲 */
	private List<KGSong> songs;
	
	/** 网络获取任务记录 */
	private NetTaskInfo netRecord;
	/** 是否加载加载完成 */
	private boolean finished;
	/** 当前页数 */
	private int pageNo;
	/** 歌曲总数*/
	private int totalCount;
	/** 服务器返回的状态，1 为成功 */
	private int status;
	/** 状态不为 1 时的错误码 */
	private int errorCode;
	/** 本次推荐的签名，播放计数按它区分 */
	private String sign;
	/** 是否来自本地缓存 */
	private boolean fromCache;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored list reference itself, so changes made by a caller show up in this
	 * object.
	 */
	public List<KGSong> getSongs() {
		return songs;
	}

	public void setSongs(List<KGSong> songs) {
		this.songs = songs;
	}

	public NetTaskInfo getNetRecord() {
		return netRecord;
	}

	public void setNetRecord(NetTaskInfo netRecord) {
		this.netRecord = netRecord;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}
}

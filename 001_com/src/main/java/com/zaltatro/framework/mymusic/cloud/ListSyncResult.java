package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.network.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the outcome of a sync call: status, versions, list count and items.
 */
public class ListSyncResult {
	private short status;
	private long userId;
	private int totalVer;
	private int preTotalVer;
	private int listCount;
	private NetworkResponse networkResponse;
	private String errorMessage = "";
	private List<SyncItem> items = null;

	/**
	 * Always returns true. items stays null until the first call and keeps call order, so getItems
	 * returns null when nothing was added.
	 */
	public boolean addItem(int fileId, int sort) {
		if (items == null) {
			items = new ArrayList<SyncItem>(1);
		}
		SyncItem item = new SyncItem(fileId, sort);
		items.add(item);
		return true;
	}

	public List<SyncItem> getItems() {
		return items;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getTotalVer() {
		return totalVer;
	}

	public void setTotalVer(int totalVer) {
		this.totalVer = totalVer;
	}

	public void setPreTotalVer(int totalVer) {
		this.preTotalVer = totalVer;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public int getListCount() {
		return listCount;
	}

	public void setListCount(int listCount) {
		this.listCount = listCount;
	}

	public NetworkResponse getNetworkResponse() {
		return networkResponse;
	}

	public class SyncItem {
		private int fileId;
		private int sort;

		public SyncItem(int fileId, int sort) {
			this.fileId = fileId;
			this.sort = sort;
		}

		public int getFileId() {
			return fileId;
		}

		public int getSort() {
			return sort;
		}
	}
}

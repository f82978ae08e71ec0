/*
 * Accumulates the outcome of a list version query: a status, user id, current and previous total
 * version, list count, and one (listId, version) item for each addItem call, kept in call order.
 */
package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.network.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

public class ListSyncResult {
	private short status;
	private long userId;
	private int totalVer;
	private int preTotalVer;
	private int listCount;
	private NetworkResponse networkResponse;
	private String errorMessage = "";
	/**
	 * Stays null until the first addItem, so getItems returns null rather than an empty list when
	 * nothing was added.
	 */
	private List<SyncItem> items = null;

	/**
	 * Always returns true. Duplicate ids are appended as separate items, not merged.
	 */
	public boolean addItem(int listId, int version) {
		if (items == null) {
			items = new ArrayList<SyncItem>(1);
		}
		SyncItem item = new SyncItem(listId, version);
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

	/**
	 * Stores into preTotalVer despite the parameter name; totalVer is left alone.
	 */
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

	/** One of the user's lists as the version query answers it: its list id and its version. */
	public class SyncItem {
		private int listId;
		private int version;

		public SyncItem(int listId, int version) {
			this.listId = listId;
			this.version = version;
		}

		public int getListId() {
			return listId;
		}

		public int getVersion() {
			return version;
		}
	}
}

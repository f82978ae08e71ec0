/*
 * Holds the result of an MV lookup: a status, which MvInfoParser sets to 1 on success, and the MV
 * list, which starts empty so callers get an empty list when nothing was parsed.
 */
package com.zaltatro.android.mv.request;

import com.zaltatro.android.common.entity.MV;

import java.util.ArrayList;

public class MvListResponse {

	public int status;
	public int type;
	public String message;
	public int errorCode;
	private int total;
	private boolean hasMore ; 
	
	private ArrayList<MV> mvList=new ArrayList<MV>();

	public ArrayList<MV> getMvList() {
		return mvList;
	}

	public void setMvList(ArrayList<MV> mvList) {
		this.mvList = mvList;
	}


	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	
	
}

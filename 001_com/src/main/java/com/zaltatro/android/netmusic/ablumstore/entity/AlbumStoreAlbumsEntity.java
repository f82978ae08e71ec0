package com.zaltatro.android.netmusic.ablumstore.entity;

import java.util.ArrayList;

/** A page of store albums; status 1 is a success, 0 comes with the server's message. */
public class AlbumStoreAlbumsEntity {
	private int status;
	private String messsage;
	private int total;
	private int is_last_page;
	public ArrayList<StoreAlbum> mAblums = new ArrayList<StoreAlbum>();

	public boolean isSuccess() {
		return status == 1;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMesssage(String messsage) {
		this.messsage = messsage;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getIs_last_page() {
		return is_last_page;
	}

	public void setIs_last_page(int is_last_page) {
		this.is_last_page = is_last_page;
	}
}

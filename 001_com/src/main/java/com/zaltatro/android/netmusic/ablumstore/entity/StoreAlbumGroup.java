/*
 * Holds one album section of store data: its albums, a total count kept apart from the list, a
 * title, and a status where only 1 means open.
 */
package com.zaltatro.android.netmusic.ablumstore.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐库数据
 */
public class StoreAlbumGroup {
	private String title;
	private int status;
	public List<StoreAlbum> albums = new ArrayList<StoreAlbum>();
	public int total;
	
	public boolean isOpen(){
		return status == 1;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public boolean isEmpty(){
		return albums.size() == 0;
	}
}

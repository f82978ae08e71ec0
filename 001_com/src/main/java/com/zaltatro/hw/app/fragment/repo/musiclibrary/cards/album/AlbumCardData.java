/*
 * Carries one album card's title and album list to the card factory and holder.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album;

import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.ArrayList;
import java.util.List;

public class AlbumCardData implements CardData {

	private String title;
	private List<HifiAlbum> albums;

	public AlbumCardData(String title, List<HifiAlbum> albums) {
		this.title = title;
		this.albums = albums;
	}

	public List<HifiAlbum> getAlbums() {
		// A null list is swapped for a stored empty list, so callers never receive null and
		// repeated calls share one list.
		if (albums == null) {
			albums=new ArrayList<>();
		}
		return albums;
	}

	public String getTitle() {
		return title;
	}
}

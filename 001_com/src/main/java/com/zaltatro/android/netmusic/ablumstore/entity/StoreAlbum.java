package com.zaltatro.android.netmusic.ablumstore.entity;

import org.json.JSONObject;

/** An album of the album store, under the names of the store's JSON. */
public class StoreAlbum {
	public int albumid;
	public String albumname;
	public String singername;
	public int singerid;
	public String img;
	public String intro;
	public int buy_count;

	/** Missing keys give 0 or "". */
	public static StoreAlbum parseAlbum(JSONObject obj) {
		StoreAlbum album = new StoreAlbum();
		album.albumid = obj.optInt("albumid");
		album.albumname = obj.optString("albumname");
		album.singername = obj.optString("singername");
		album.singerid = obj.optInt("singerid");
		album.img = obj.optString("img");
		album.intro = obj.optString("intro");
		album.buy_count = obj.optInt("buy_count");
		return album;
	}
}

package com.zaltatro.android.netmusic.ablumstore;

import java.util.ArrayList;

/**
 * The album store's recommendation banner: status 0 when the request or its parse failed,
 * otherwise the banner items in the order the server sent them.
 */
public class AlbumStoreRecEntity {
	public int status = 1;
	public ArrayList<AlbumStoreRecItem> items;

	/**
	 * One banner: its image and title, and its type (10 an album, 7 a link), whose extra is an
	 * AlbumStoreRecAlbumExtra or AlbumStoreRecUrlExtra, or null for other types.
	 */
	public static class AlbumStoreRecItem {
		public String imgUrl;
		public String title;
		public int type;
		public Object extra;
	}

	/** The album a type-10 banner opens. */
	public static class AlbumStoreRecAlbumExtra {
		public int albumId;
		public String albumName;
		public String img;
	}

	/** The page a type-7 banner opens. */
	public static class AlbumStoreRecUrlExtra {
		public String url;
	}
}

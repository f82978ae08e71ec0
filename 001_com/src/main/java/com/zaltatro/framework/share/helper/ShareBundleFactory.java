/*
 * Builds the argument Bundles for sharing an album, a special list or a playlist. The album bundle
 * resizes the singer image through DisplayUtils and stores the album name under both title keys.
 * The two list bundles write the same keys with the same fixed values, and the special one also
 * adds specialid.
 */
package com.zaltatro.framework.share.helper;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * 分享参数创建工厂
 */
public class ShareBundleFactory {

	public static Bundle buildAlbumBundle(Context context, int albumid, String albumname, String description,
			String singerUrl, int singerid, String singerName) {
		Bundle bundle = new Bundle();
		bundle.putInt("albumid", albumid);//专辑ID
		bundle.putString("singer", singerName); // 歌手名称
		bundle.putString("description", description); // 描述
		// The value stored under imageurl is the singer URL passed through getSizedImageUrl; no
		// separate album cover is taken.
		String imageUrl = DisplayUtils.getSizedImageUrl(context, singerUrl, 1, true);
		bundle.putString("imageurl", imageUrl); // 专辑图片URL
		bundle.putString("mTitle", albumname); // 专辑名称
		bundle.putString("mTitleClass", albumname); // 专辑名称
		bundle.putInt("singerid", singerid); // 歌手ID
		return bundle;
	}
	
	/**
	 * list_id is filled from special_id, which also goes under specialid. The fixed
	 * values 19, 3 and 2 match buildPlaylistBundle.
	 */
	public static Bundle buildSpecialBundle(int special_id, String specialname, String imgUrl, long uInfo, int specialtotal) {
		Bundle bundle = new Bundle();
		bundle.putInt("activity_index_key", 19);
		bundle.putString("title_key", specialname);
		bundle.putInt("list_id", special_id);
		bundle.putString("playlist_name", specialname);
		bundle.putInt("source_type", 3);
		bundle.putLong("list_user_id", uInfo); // 当前歌单所属用户ID
		bundle.putInt("list_type", 2);
		bundle.putInt("specialid", special_id);
		return bundle;
	}
	
	/**
	 * Writes the same fixed values as buildSpecialBundle with listId as list_id; the picture URL
	 * argument is not stored, and specialid is absent.
	 */
	public static Bundle buildPlaylistBundle(String playlistName, String playlistPicUrl, long uInfo, int listId) {
		Bundle bundle = new Bundle();
		bundle.putInt("activity_index_key", 19);
		bundle.putString("title_key", playlistName);
		bundle.putInt("list_id", listId);
		bundle.putString("playlist_name", playlistName);
		bundle.putInt("source_type", 3);
		bundle.putLong("list_user_id", uInfo); // 当前歌单所属用户ID
		bundle.putInt("list_type", 2);
		return bundle;
	}
}

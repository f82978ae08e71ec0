/*
 * Holds one song entry parsed from the reply's info array.
 */
package com.zaltatro.android.mymusic.localmusic.upload.protocol;

public class UploadSongItem
{
	public int		number;
	public String	name;
	public int		code;
	public String	hash;
}

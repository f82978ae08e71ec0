/*
 * Holds the parsed upload reply: status, error code, user, count and a per-song list.
 */
package com.zaltatro.android.mymusic.localmusic.upload.protocol;

import java.util.ArrayList;

public class UploadResult
{
	public int					status;
	public int					errorCode;
	public long					userId;
	public int					count;
	public ArrayList<UploadSongItem>	songs	= new ArrayList<UploadSongItem>();
}

/*
 * Reads ISO disc images through IsoInfo. getIsoTrackCount opens the image, reads its track count
 * and releases it. addIsoTracks turns one wrapper into one wrapper per track and appends them to a
 * destination list. SpecialSongHelper uses the count it returns to shift a play position.
 */
package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.kugouplayer.IsoInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;

public class IsoFileParser {

	public static int getIsoTrackCount(String filePath)
	{
		// Paths that don't pass the suffix check return 0 without opening an IsoInfo.
		if(!isIsoPath(filePath))
		{
			return 0;
		}
		
		int trackCount = 0;
		IsoInfo isoInfo = new IsoInfo(filePath);
		trackCount = isoInfo.getIsoTrackCount();
		DebugLog.log("KGISOFileParser", "trackCount:"+trackCount);
		// The IsoInfo is released once the count is read, so no instance outlives the call.
		isoInfo.release();
		return trackCount;
	}

	private static boolean isIsoPath(String filePath)
	{
		DebugLog.log("KGISOFileParser", "filePath:"+filePath);
		// Only an exact lowercase ".iso" suffix matches: "a.iso" passes, "a.ISO" and "" return
		// false.
		if (TextUtils.isEmpty(filePath) || !(filePath.endsWith(".iso".toLowerCase())))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public static int addIsoTracks(KGMusicWrapper wrapper,
			List<KGMusicWrapper> dest) {
		// Returns 0 without touching dest when there is no wrapper or path.
		if (wrapper == null || wrapper.getPath() == null) {
			return 0;
		}

		List<IsoInfo.IsoTrackInfo> tracks = IsoInfo
				.getAllTrackInfo(wrapper.getPath());
		if (tracks == null || tracks.size() <= 0) {
			// With no tracks, the original wrapper is still added so the entry isn't lost. The
			// return value of 0 tells callers nothing was expanded.
			dest.add(wrapper);
			return 0;
		}

		int trackCount = tracks.size();
		// The path's base name is the fallback title for tracks that have no title of their own.
		String trackTitle = CommonUtils.getBaseName(wrapper.getPath());

		for (IsoInfo.IsoTrackInfo track : tracks) {

			KGFile file = wrapper.getMusic().getFile();
			if (TextUtils.isEmpty(track.title)) {
				track.title = trackTitle;
			}

			file.setTitle(track.title);

			if (TextUtils.isEmpty(track.artist)) {
				track.artist = "未知歌手";
			}

			file.setArtist(track.artist);
			// Display name is "artist - title", for example "A - B".
			file.setDisplayName(track.artist + " - " + track.title);
			file.setDuration(track.duration);

			// Every track wrapper keeps the image's path; setTrackId below is what separates them.
			KGMusicWrapper track_wrapper = new KGMusicWrapper(file,
					wrapper.getPath());

			track_wrapper.isFromCloud();
			track_wrapper.setPlayType(0);
			track_wrapper.setSourceType(2);
			track_wrapper.setTrackId(track.trackId);

			dest.add(track_wrapper);
		}

		// Returns the number of tracks, for example 5 for a five-track image. The caller then
		// shifts a later position by 4.
		return trackCount;
	}
}

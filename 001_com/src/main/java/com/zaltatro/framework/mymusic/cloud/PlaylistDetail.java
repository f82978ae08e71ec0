/*
 * Collects the tracks of one playlist page together with its paging values (offset, limit, total,
 * timestamp, version). addTrack turns one set of raw track fields into a MusicTrackInfo and
 * appends it to the list returned by getTracks.
 */
package com.zaltatro.framework.mymusic.cloud;

import java.util.ArrayList;

public class PlaylistDetail{
	private int trackCount = 0;
	/**
	 * Starts empty, so getTracks returns a list even before any track is added.
	 */
	private ArrayList<MusicTrackInfo> tracks = new ArrayList<MusicTrackInfo>(0);

	private short version;
	private long timestamp;
	private int offset;
	private int limit;
	private int total;
	private int totalCount;
	
	
	public PlaylistDetail() {
	}

	/**
	 * Always returns true. The selected flag is applied after construction because the
	 * MusicTrackInfo constructor call takes no selected argument.
	 */
	public boolean addTrack(int id, int sid, String fileHash, int length, int bitrate, 
			int sampleFreq, short ext, String name, int addTime, String created, int type,
			int quality, String hashUrl, long updateTime, boolean available, boolean selected,
			String albumId) {
		
		// Recreates the list if it has become null, so the add below cannot throw.
		if (tracks == null) {
			tracks = new ArrayList<MusicTrackInfo>(1);
		}
		
		MusicTrackInfo newTrack = new MusicTrackInfo(id, sid, fileHash, length,
				bitrate, sampleFreq, ext, name, addTime, created, type,
				quality, hashUrl, updateTime, available, albumId);
		newTrack.setSelected(selected);
		
		tracks.add(newTrack);

		return true;
	}

	/**
	 * Widens the stored short to an int.
	 */
	public int getVersion() {
		return version;
	}
	
	public void setVersion(short nversion) {
		version = nversion;
	}

	public void setTimestamp(long ntimestamp) {
		timestamp = ntimestamp;
	}

	public void setOffset(int noffset) {
		offset = noffset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int nlimit) {
		limit = nlimit;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int ntotal) {
		total = ntotal;
	}

	public void setTrackCount(int count) {
		trackCount = count;
	}
	
	public ArrayList<MusicTrackInfo> getTracks() {
		return tracks;
	}
	
	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}
	
	public int getTotalCount()
	{
		return totalCount;
	}
}

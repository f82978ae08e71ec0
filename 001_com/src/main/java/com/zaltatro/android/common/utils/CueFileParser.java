/*
 * Splits one audio file into separately playable tracks using a .cue sheet with the same base
 * name. splitByCueSheet derives the sheet path, creates a fresh parser and calls parseCueFile.
 * That method reads the sheet line by line, keeps album and current-track values in instance
 * fields, and builds CueTrack entries with start and end times in milliseconds. Each entry then
 * becomes a wrapper on the original audio path that carries its time range. With no sheet, or no
 * tracks parsed, the original wrapper is passed through unchanged.
 */
package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

/** 
 * CUE文件解析器
 */
public class CueFileParser {
	
	/**
	 * Album-level values, taken only from lines before the first TRACK line.
	 */
	private String albumPerformer = "";
	private String albumTitle = "";
	private String audioFileName = "";

	/**
	 * Values of the track being read. They are not reset at a new TRACK line, so a track with no
	 * TITLE or PERFORMER line of its own keeps the previous track's value.
	 */
	private String trackTitle = "";
	private String trackPerformer = "";
	private String startIndexTime = "";
	
	
	/**
	 * 解析CUE文件
	 */
	private List<CueTrack> parseCueFile(File cueFile) {
		
		List<CueTrack> cueTrackList = new ArrayList<CueTrack>();
		
		LineNumberReader lineReader = null;
		
		// Used when none of the byte-order marks checked below matches.
		String nodeCUEfileEncode = "GBK";
		
		try {
			// 根据文件头判断编码
			FileInputStream fis = new FileInputStream(cueFile);
			// Only the first three bytes are read to detect a byte-order mark; Java bytes are
			// signed, so each mark byte is compared as a negative value.
			byte[] head = new byte[3];
			fis.read(head);
			if (head[0] == -1 && head[1] == -2) {
				nodeCUEfileEncode = "UTF-16";
			} else {
				if (head[0] == -2 && head[1] == -1) {
					nodeCUEfileEncode = "Unicode";
				} else {
					if (head[0] == -17 && head[1] == -69 && head[2] == -65) {
						nodeCUEfileEncode = "UTF-8";
					}
				}
			}
			fis.close();
			// The file is opened again so the reader starts from the first byte, and the mark
			// bytes go to the chosen charset decoder.
			FileInputStream nfis = null;
			nfis = new FileInputStream(cueFile);
			
			String line = null;
			
			// trackIndex counts the TRACK lines seen so far. tracked turns true at the first one
			// and stays true, so later TITLE and PERFORMER lines fill the track fields instead of
			// the album fields.
			int trackIndex = 0;
			boolean tracked = false;
			
			lineReader = new LineNumberReader(new InputStreamReader(nfis, nodeCUEfileEncode));
			while((line = lineReader.readLine()) != null) {

				if (!tracked && line.trim().toUpperCase().startsWith("PERFORMER")) {
					// Takes the text between the first and last double quote, e.g. PERFORMER "A B"
					// gives A B. A line with no quote throws here, which ends parsing in the catch
					// below with the tracks built so far.
					albumPerformer = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				}
				if (!tracked && line.trim().toUpperCase().startsWith("TITLE")) {
					albumTitle = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				}
				if (!tracked && line.trim().toUpperCase().startsWith("FILE")) {
					audioFileName = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				}
				
				// Keywords are matched on the trimmed, upper-cased line, so indentation and letter
				// case do not matter.
				if (line.trim().toUpperCase().startsWith("TRACK")) {
					trackIndex ++;
					tracked = true;
				}
				if (tracked && line.trim().toUpperCase().startsWith("TITLE")) {
					trackTitle = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				}
				if (tracked && line.trim().toUpperCase().startsWith("PERFORMER")) {
					trackPerformer = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				}

				// INDEX 01，当作当前曲目的开始
				if (trackIndex == 1 && line.trim().toUpperCase().startsWith("INDEX") 
						&& line.trim().contains(" 01 ")) {
					// For the first track the time after " 01 " is its start, e.g. INDEX 01
					// 00:00:00 gives 00:00:00.
					startIndexTime = line.trim().split(" 01 ")[1].trim();
				}

				if (trackIndex >= 1 && line.trim().toUpperCase().startsWith("INDEX")) {
					
					// 当前INDEX同时作为上一曲目的结束
					if (trackIndex > 1) {
						// INDEX 00 takes precedence: it sets the previous track's end, and an
						// INDEX 01 sets that end only while it is still empty. Index trackIndex -
						// 2 is the previous track only if each earlier track had an INDEX 01 line,
						// since entries are added only there.
						if (line.trim().contains(" 00 ")) {
							String index = line.trim().split(" 00 ")[1].trim();
							cueTrackList.get(trackIndex - 2).endIndex = index;
							cueTrackList.get(trackIndex - 2).endTime = parseTimeToMillis(index);
						} else if (line.trim().contains(" 01 ") && "".equals(cueTrackList.get(trackIndex - 2).endIndex)) {
							String index = line.trim().split(" 01 ")[1].trim();
							cueTrackList.get(trackIndex - 2).endIndex = index;
							cueTrackList.get(trackIndex - 2).endTime = parseTimeToMillis(index);
						}
						if (line.trim().contains(" 01 ")) {
							// For later tracks the start is taken here, before the entry is built
							// below.
							startIndexTime = line.trim().split(" 01 ")[1].trim();
						}
					}
					
					
					// A track's entry is created on its INDEX 01 line from the current title and
					// performer values. The last track is never ended by a later INDEX line, so
					// its end fields stay empty and 0.
					if (line.trim().contains(" 01 ")) {
						CueTrack cueTrack = new CueTrack();
						cueTrack.trackNumber = trackIndex + "";
						cueTrack.title = trackTitle;
						cueTrack.performer = trackPerformer;
						if ("".equals(trackPerformer)) {
							cueTrack.performer = albumPerformer;
						}
						cueTrack.startIndex = startIndexTime;
						cueTrack.startTime = parseTimeToMillis(startIndexTime);
						cueTrackList.add(cueTrack);
					}
					
				}
				
			}
		} catch (Exception e) {
			// Any failure, including a quote-less line or bad time text, stops parsing, and the
			// tracks built before it are returned.
			e.printStackTrace();
		} finally {
			if (lineReader != null) {
				try {
					lineReader.close();


					// Logged only when the reader was created and closed without error.
					for (CueTrack cueTrack : cueTrackList) {
						DebugLog.log("KGCUEFileParser", "trackID: " + cueTrack.trackNumber 
								+ ", tittle: " + cueTrack.title 
								+ ", begin: " + cueTrack.startIndex
								+ ", end: " + cueTrack.endIndex
								+ ", begin time: " + cueTrack.startTime
	                        + ", end time: " + cueTrack.endTime);
					}

					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Never null; empty when the sheet has no INDEX 01 line or parsing failed early.
		return cueTrackList;
		
	}
		
	
	/**
	 * 解析时间
	 */
	private long parseTimeToMillis(String cueIndexTime) {
		// Null or empty text, such as an unset index, gives 0.
		if (cueIndexTime == null || "".equals(cueIndexTime)) {
			return 0;
		}
		String[] cueTime = cueIndexTime.split(":");
		// Only text made entirely of colons splits into zero fields.
		if (cueTime.length == 0) {
			return 0;
		}
		// "03:25:40" gives 3 * 60000 + 25 * 1000 + 40 * 1000 / 75 = 205533. Fewer than three fields or
		// non-digits throw.
		return (long) (Integer.parseInt(cueTime[0]) * 60 * 1000) + (Integer.parseInt(cueTime[1])) * 1000 + Integer.parseInt(cueTime[2]) * 1000L / 75;
	}
	
	/**
	 * CUE文件中的单条曲目
	 */
	public static class CueTrack {
		/**
		 * startIndex and endIndex keep the raw minutes:seconds:frames text from the INDEX lines,
		 * and startTime and endTime hold the same values in milliseconds. The end fields are
		 * filled only by the next track's INDEX line.
		 */
		String trackNumber = "";
		String title = "";
		String performer = "";
		String startIndex = "";
		String endIndex = "";
		long startTime = 0;
		long endTime = 0;
	}
	
	
	/**
	 * Appends to musicWrapperList either one wrapper per parsed track or musicWrapper itself, and
	 * returns the number of tracks parsed, which is 0 when there are none. With a null wrapper, a
	 * null path or an empty path nothing is appended.
	 */
	public static int splitByCueSheet(KGMusicWrapper musicWrapper, List<KGMusicWrapper> musicWrapperList){
		
		int trackCount = 0;
		
		if (musicWrapper == null || musicWrapper.getFilePath() == null) {
			return 0;
		}
		
		StringBuffer curCueSheetBuf = new StringBuffer();
		
		String curPath = musicWrapper.getFilePath();
		if (TextUtils.isEmpty(curPath)) {
			return 0;
		}
		
		// 同名的.cue文件路径
		int index = curPath.lastIndexOf(".");
		// Cuts the path at its last dot, e.g. /music/a.flac gives /music/a.cue. If the only dot is
		// in a directory name, as in /x.y/song, the result is /x.cue.
		if (index != -1) {
			curPath = curPath.substring(0, index);
		}
		
		String cueSheetFullPath = new String(curCueSheetBuf.append(curPath).append(".cue"));

		DebugLog.log("test", "parserCUEFile====" + cueSheetFullPath);
		File cueSheetFile = new File(cueSheetFullPath);
		
		if (cueSheetFile.exists()) {
			CueFileParser parser = new CueFileParser();
			// 解析CUE文件后得到的歌曲列表
			List<CueTrack> trackList = parser.parseCueFile(cueSheetFile);
			if (trackList != null) {
				trackCount = trackList.size();
				if ( trackList.size() > 0 ){
					for (CueTrack cueTrack : trackList) {
						// Every track wrapper refers to the same audio file; only the start and
						// end times set below tell the tracks apart.
						KGFile kgFile = new KGFile(musicWrapper.getFilePath());
						kgFile.setTitle(cueTrack.title);
						kgFile.setArtist(cueTrack.performer);
						kgFile.setDisplayName(cueTrack.performer +" - "+cueTrack.title);
						// For the last track endTime is 0, so this is 0 minus its start.
						kgFile.setDuration(cueTrack.endTime - cueTrack.startTime);
						
						// The second argument is the sheet path, not the audio path.
						KGMusicWrapper mediaPlayItem = new KGMusicWrapper(kgFile, cueSheetFullPath);
						mediaPlayItem.markCueTrack();
						mediaPlayItem.setSource(0);
						mediaPlayItem.setCueType(1);
						mediaPlayItem.setStartTime(cueTrack.startTime);
						mediaPlayItem.setEndTime(cueTrack.endTime);

						musicWrapperList.add(mediaPlayItem);
					}
				}else{
					// The sheet exists but yielded no track, so the whole file stays one entry.
					musicWrapperList.add(musicWrapper);
				}
			}else{
				musicWrapperList.add(musicWrapper);
			}
		}else{
			musicWrapperList.add(musicWrapper);
		}

		return trackCount;
	}
	
}

/*
 * Caches lyric managers and their detail records, each in its own map keyed by an integer id, and
 * keeps one current id that seekTo and startCurrent act on. Callers store entries with putLyric
 * and putProtocol, pick one with setCurrentId, and then drive it. Both operations do nothing
 * unless a manager is stored for the current id. clear empties both maps and drops the current id,
 * so setCurrentId must be called again before seeking or starting.
 */
package com.zaltatro.android.lyric;

import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.protocol.LyricDetail;

import java.util.HashMap;

/**
 * 歌词数据缓存
 * 
 */
public class LyricDataCache {
	private static LyricDataCache instance;

	private HashMap<Integer,LyricManager> lyricMap = new HashMap<Integer,LyricManager>();
	private HashMap<Integer,LyricDetail> protocolMap = new HashMap<Integer,LyricDetail>();
	/**
	 * -1 means no current id; clear restores it and isCurrentValid rejects it.
	 */
	private int currentId = -1;

	/**
	 * 返回LyricDataCache的实例
	 * @return
	 */
	public static LyricDataCache getInstance() {
		if (instance == null) {
			instance = new LyricDataCache();
		}
		return instance;
	}

	/**
	 * 保存歌词
	 * @param id
	 * @param lyricMng
	 */
	public synchronized void putLyric(int id, LyricManager lyricMng) {
		lyricMap.put(id, lyricMng);

	}

	/**
	 * 保存歌词的默认协议
	 * @param id
	 * @param detail
	 */
	public synchronized void putProtocol(int id, LyricDetail detail) {
		protocolMap.put(id, detail);
	}

	/**
	 * 获取歌词
	 * @param id
	 * @return
	 */
	public synchronized LyricManager getLyric(int id) {
		// An absent id and an id stored with a null manager both give null here.
		if (lyricMap.containsKey(id) == false) {
			return null;
		} else {
			return lyricMap.get(id);
		}
	}

	/**
	 * 获取歌词的默认协议
	 * @param id
	 * @return
	 */
	public synchronized LyricDetail getProtocol(int id) {
		return protocolMap.get(id);
	}

	/**
	 * 清除数据
	 */
	public synchronized void clear() {
		currentId = -1;
		lyricMap.clear();
		protocolMap.clear();
	}
	
	/**
	 * 判断是否存在缓存数据
	 * @return  如果缓存数据是空,返回true,否则返回false
	 */
	public boolean isEmpty(){
		return lyricMap.isEmpty();
	}
	
	/**
	 * 当前的id及对应的歌词是否有效
	 * @return
	 */
	private synchronized boolean isCurrentValid() {
		// Needs all three: an id set, a non-empty lyric map and a manager stored under that id.
		return currentId != -1 && isEmpty() == false && getLyric(currentId)!=null;
	}

	/**
	 * 保存当前的id
	 * @param id
	 */
	public synchronized void setCurrentId(int id) {
		currentId = id;
	}

	/**
	 * 设置歌词指针指向特定的位置
	 * @param pos
	 */
	public synchronized void seekTo(long pos) {
		if (isCurrentValid()) {
			LyricDetail detail = protocolMap.get(currentId);
			// A stored detail shifts the seek target by its size; for example pos 10000 with size
			// 300 calls syncTime(10300), and with no detail it calls syncTime(10000).
			long d = (detail != null) ? detail.getSize() : 0;
			LyricManager lyricMng = lyricMap.get(currentId);
			lyricMng.syncTime(pos+d);
		}
	}

	/**
	 * 开始播放当前的歌词
	 */
	public synchronized void startCurrent() {
		if (isCurrentValid()) {
			lyricMap.get(currentId).start();
		}
	}	

}

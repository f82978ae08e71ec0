/*
 * Keeps songs in a map keyed by their hash, so adding a song whose hash is already present
 * replaces the earlier entry. getWrapperMap returns the live map, so callers read and change the
 * same instance that the add methods fill. When debug logging is on, both add methods also log
 * each entry.
 */
package com.zaltatro.android.mymusic.personalfm2;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.HashMap;

public class WrapperCache {
	private HashMap<String, KGMusicWrapper> wrapperMap=new HashMap<String, KGMusicWrapper>();
	public HashMap<String, KGMusicWrapper> getWrapperMap(){
		return this.wrapperMap;
	}
	/**
	 * A null wrapper adds nothing to the map, but in debug mode it is still logged as null.
	 */
	public void addWrapper(KGMusicWrapper wrapper){
		if (wrapper != null) {
			wrapperMap.put(wrapper.getHash(), wrapper);
		}
		if(DebugLog.isDebug){
			if(wrapper!=null){
				DebugLog.e("personalFM", "点击播放设置播放主动行为歌曲实体：名字:"+wrapper.getName()+";hash:"+wrapper.getHash());
			}else{
				DebugLog.e("personalFM", "点击播放设置播放主动行为歌曲实体：null");
			}
		}
	}
	/**
	 * A null or empty array adds nothing. Elements are stored in array order, so if two elements
	 * share a hash the later one stays in the map.
	 */
	public void addWrappers(KGMusicWrapper[] wrappers){
		if (wrappers!=null && wrappers.length>0) {
			for(KGMusicWrapper kGMusicWrapper:wrappers){
				wrapperMap.put(kGMusicWrapper.getHash(), kGMusicWrapper);
			}
		}
		if(DebugLog.isDebug){
			if(wrappers!=null && wrappers.length>0){
				for(int position=0;position<wrappers.length;position++){
					DebugLog.e("personalFM", "插入播放设置播放主动行为歌曲实体：position："+position+";名字:"+wrappers[position].getName()+";hash:"+wrappers[position].getHash());
				}
			}else{
				DebugLog.e("personalFM", "插入播放设置播放主动行为歌曲实体：null");
			}
		}
	}
}

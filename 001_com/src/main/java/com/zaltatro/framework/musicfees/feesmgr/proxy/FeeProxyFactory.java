/*
 * Maps a source object's exact runtime class to a numeric type code and builds the matching
 * FeeProxy subclass around it. getFeeProxy wraps one source and getFeeProxies a list; both go
 * through getTypeCode, which reads the static class table, and createProxy, which switches on that
 * code and casts the source. The code is cached on the factory instance after the first successful
 * lookup, so every later source handed to the same factory is cast as that first class.
 */
package com.zaltatro.framework.musicfees.feesmgr.proxy;

import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.zaltatro.framework.mymusic.cloud.MusicTrackInfo;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeeProxyFactory<T> {
	
	/**
	 * Keyed by exact class, since lookup uses getClass; a subclass not listed here is not found.
	 * Several classes share code 1 and are all cast to KGMusic.
	 */
	private static HashMap<Class, Integer> typeMap;
	static {
		typeMap = new HashMap<Class, Integer>();
		typeMap.put(FeeSong.class, 0);
		
		typeMap.put(KGMusicForUI.class, 1);
		typeMap.put(KGMusic.class, 1);
		typeMap.put(LocalMusic.class, 1);
		typeMap.put(KGFileForUI.class, 2);
		typeMap.put(KGPlaylistMusic.class, 3);
		typeMap.put(MusicHunterRecord.class, 4);
		typeMap.put(KGSong.class, 5);
		typeMap.put(KGMusicWrapper.class, 6);
		typeMap.put(KGFile.class, 7);
        typeMap.put(MusicTrackInfo.class, 8);
	}
	
	
	/**
	 * -1 means not yet resolved; once set to a code it is never reset.
	 */
	private int cachedType = -1;
	
	public FeeProxy getFeeProxy(T source) {
		int typeCode = getTypeCode(source);
		// -1 comes back only when the class is unknown and debug logging is off; with debugging
		// on, getTypeCode throws instead, and that call sits outside the try below.
		if (typeCode == -1) {
			return null;
		}
		FeeProxy feeProxy = null;
		try {
			feeProxy = createProxy(source);
		} catch (Exception e) {
			if (DebugLog.enabled) {
				e.printStackTrace();
			}
		}
		return feeProxy;
	}
	
	public List<FeeProxy> getFeeProxies(List<T> sourceList) {
		if (DebugLog.enabled) {
			FeeLogger.logStart("FeeProxyFactory");
		}
		// Null or empty input yields null rather than an empty list.
		if (sourceList == null || sourceList.size() == 0) {
			return null;
		}
		int typeCode = getTypeCode(sourceList.get(0));
		if (typeCode == -1) {
			return null;
		}
		List<FeeProxy> feeProxyList = new ArrayList<FeeProxy>();
		// An exception stops the loop, and the proxies built before it are still returned.
		try {
			for (T source : sourceList) {
				FeeProxy feeProxy = createProxy(source);
				feeProxyList.add(feeProxy);
			}
		} catch (Exception e) {
			if (DebugLog.enabled) {
				e.printStackTrace();
			}
		}
		if (DebugLog.enabled) {
			FeeLogger.logEnd("FeeProxyFactory", "end");
		}
		return feeProxyList;
	}
	
	private FeeProxy createProxy(T source) throws IllegalAccessException, InvocationTargetException, InstantiationException {
		FeeProxy feeProxy = null;
		switch (getTypeCode(source)) {
		case 1:
			feeProxy = new KGMusicFeeProxy((KGMusic)source);
			break;
		case 0:
			feeProxy = new MediaStoreFeeProxy((FeeSong)source);
			break;
		case 7:
			feeProxy = new KGFileFeeProxy((KGFile)source);
			break;
		case 6:
			feeProxy = new KGMusicWrapperFeeProxy((KGMusicWrapper)source);
			break;
		case 5:
			feeProxy = new KGSongFeeProxy((KGSong)source);
			break;
		case 4:
			feeProxy = new ChildEntryFeeProxy((MusicHunterRecord)source);
			break;
		case 3:
			feeProxy = new PlaylistMusicFeeProxy((KGPlaylistMusic)source);
			break;
		case 2:
			feeProxy = new KGFileForUiFeeProxy((KGFileForUI)source);
			break;
            case 8:
                feeProxy = new MyMusicFeeProxy((MusicTrackInfo) source);
            break;
		default:
			if (DebugLog.enabled) {
				// When debug logging is off an unmatched code falls through and yields a null
				// proxy.
				throw new RuntimeException("不是指定类型");
			}
			break;
		}
		return feeProxy;
	}

	private int getTypeCode(T source) {
		// Only the first call inspects the source; for example, after a KGSong is seen, code 5 is
		// returned for every later source without checking its class.
		if (cachedType == -1) {
			Class clazz = source.getClass();
			if (typeMap.containsKey(clazz)) {
				cachedType = typeMap.get(clazz);
			} else {
				if (DebugLog.enabled) {
					throw new RuntimeException(source.getClass() + "不是指定类型");
				}
			}
		}
		return cachedType;
	}

}
